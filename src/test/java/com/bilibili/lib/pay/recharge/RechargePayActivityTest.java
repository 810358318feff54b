package com.bilibili.lib.pay.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.bilipay.BiliPayTest;
import com.bilibili.lib.router.ModuleRechargePay;
import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import app.player.R;

/** The recharge screen: its route opens it with the amounts the server offers; Alipay leaves a recharge unpaid. */
@RunWith(RobolectricTestRunner.class)
public class RechargePayActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void startTheServer() throws Exception {
        BiliPayTest.startDeviceIds(RuntimeEnvironment.getApplication());
        server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stopTheServer() {
        BiliConfig.setProvider(null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void theRouteOpensTheAmountsAndAnAlipayRechargeStaysUnpaid() throws Exception {
        write("api/recharge.denomination.json", "{\"code\":0,\"data\":{"
                + "\"denominationList\":[{\"money\":6,\"bp\":60},{\"money\":30,\"bp\":300,\"is_default\":1}],"
                + "\"channelList\":[{\"id\":1},{\"id\":3}]}}");
        write("api/recharge.only.add.json", "{\"code\":0,\"data\":{\"recharge_order_no\":\"r1\",\"sdk\":\"order\"}}");
        Router.getGlobal().attach(RuntimeEnvironment.getApplication());
        Router.getGlobal().install(ModuleRechargePay.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().with(host).open("activity://pay/recharge");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(RechargePayActivity.class.getName(), started.getComponent().getClassName());

        RechargePayActivity page = Robolectric.buildActivity(RechargePayActivity.class, started).setup().get();
        List<String> shown = waitForText(page, "300 B-coins");
        assertTrue(shown.toString(), shown.contains("60 B-coins"));
        assertTrue(shown.toString(), shown.contains("Other amount"));
        // the default amount is chosen and Alipay, the first channel, is checked
        assertEquals("30.0", ((TextView) page.findViewById(R.id.pay_money)).getText().toString());
        assertTrue(((RadioButton) page.findViewById(R.id.check_alipay)).isChecked());

        page.findViewById(R.id.recharge_ensure).performClick();
        for (int i = 0; i < 200 && !"unpaid".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("unpaid", ShadowToast.getTextOfLatestToast());
        // unpaid: no recharge is handed back and the page stays
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        assertFalse(page.isFinishing());
    }

    private static List<String> waitForText(Activity page, String text) throws InterruptedException {
        List<String> shown = shown(page.getWindow().getDecorView());
        for (int i = 0; i < 200 && !shown.contains(text); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shown = shown(page.getWindow().getDecorView());
        }
        assertTrue(shown.toString(), shown.contains(text));
        return shown;
    }

    private static List<String> shown(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(shown(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private void write(String path, String json) throws Exception {
        File file = new File(data.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }
}
