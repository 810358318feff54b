package com.bilibili.norraria.videoliveplayer.ui.live.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.player.HttpClientHolder;
import com.bilibili.base.BiliContext;
import com.bilibili.bililive.videoliveplayer.ui.live.center.PayRecordFragment;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import apiserver.ApiServer;
import tv.danmaku.bili.R;

/** The payment records page: its gold tab lists the user's payments from the live API. */
@RunWith(RobolectricTestRunner.class)
public class LivePayRecordActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void theGoldTabListsThePayments() throws Exception {
        File data = folder.newFolder("data");
        new File(data, "live").mkdirs();
        Files.write(new File(data, "live/getPayRecord.json").toPath(), ("{\"code\":0,\"data\":{\"list\":[{\"gift_name\":\"Rocket\","
                + "\"gift_num\":2,\"room_id\":5,\"runame\":\"Ann\",\"coin\":1000,\"pay_coin\":1000,\"coin_type\":\"gold\","
                + "\"pay_time\":1700000000}]}}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        BiliContext.attach(RuntimeEnvironment.getApplication());
        // Fresco (the gift icons), whose native libraries the app would look for in its own folder
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = folder.getRoot().getPath();
        Fresco.initialize(RuntimeEnvironment.getApplication());

        LivePayRecordActivity page = Robolectric.buildActivity(LivePayRecordActivity.class).setup().get();
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        PayRecordFragment gold = (PayRecordFragment) page.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = gold.getView().findViewById(R.id.recycler);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        // each tab asks for its own currency's records
        assertTrue(server.requested("/live/getPayRecord").stream().anyMatch(asked -> "gold".equals(asked.get("medal_name"))));

        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        String name = ((TextView) list.getChildAt(0).findViewById(R.id.pay_name)).getText().toString();
        assertTrue(name, name.startsWith("Rocket  x2"));
    }
}
