package com.bilibili.norraria.videoliveplayer.ui.livecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** B-coins to gold seeds: its link shows the balance from the API, and an amount within it is exchanged. */
@RunWith(RobolectricTestRunner.class)
public class LiveBp2GoldPageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @After
    public void stop() {
        LiveCenterTestEnv.stop(server);
    }

    @Test
    public void theExchangeLinkShowsTheBalanceAndExchanges() throws Exception {
        File data = folder.newFolder("data");
        LiveCenterTestEnv.write(data, "live/buyGoldInit.json", "{\"code\":0,\"data\":{\"bp\":5}}");
        LiveCenterTestEnv.write(data, "live/quickPay.json", "{\"code\":0,\"data\":{\"order_gold\":3000}}");
        server = LiveCenterTestEnv.start(data);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://live.bilibili.com/live/user-center/my-info/operation/bp-exchange-gold-seeds"))
                .setClass(RuntimeEnvironment.getApplication(), LiveBp2GoldActivity.class);
        LiveBp2GoldActivity page = Robolectric.buildActivity(LiveBp2GoldActivity.class, intent).setup().get();
        String balance = page.getString(tv.danmaku.bili.R.string.live_bp_remaining, 5);
        assertNotNull(LiveCenterTestEnv.waitForText(page.getWindow().getDecorView(), balance));

        ((EditText) page.findViewById(tv.danmaku.bili.R.id.bp_count_input)).setText("3");
        assertTrue(page.findViewById(tv.danmaku.bili.R.id.exchange).isEnabled());
        page.findViewById(tv.danmaku.bili.R.id.exchange).performClick();
        for (int i = 0; i < 100 && !page.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("3", server.posted("/live/quickPay").get(0).get("gold"));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
