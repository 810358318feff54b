package com.bilibili.lib.bilipay.ui.base.hybrid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.bilipay.BiliPay;
import com.bilibili.lib.bilipay.BiliPayTest;
import com.bilibili.lib.bilipay.R;
import com.bilibili.lib.bilipay.domain.bean.cashier.ChannelPayInfo;
import com.bilibili.lib.bilipay.domain.cashier.channel.PayChannelManager;
import com.bilibili.lib.bilipay.domain.cashier.channel.PaymentChannel;
import com.bilibili.lib.bilipay.domain.cashier.channel.PaymentChannel.PayStatus;
import com.bilibili.lib.bilipay.ui.recharge.RechargeBpayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import apiserver.ApiServer;
import app.player.HttpClientHolder;

/**
 * The payment module's web pages: the web channel's payment page, which loads the channel's page
 * and, left without the page's payProcessDone, answers unpaid; and the plain page that the
 * recharge page's menu opens on its service notes.
 */
@RunWith(RobolectricTestRunner.class)
public class BilipayWebPagesTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void theWebChannelsPageLoadsThePaymentAndALeftPageCountsUnpaid() {
        BiliPayTest.startDeviceIds(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentChannel channel = PayChannelManager.INSTANCE.getPaymentChannel(PayChannelManager.CHANEL_WEB_COMMON);
        ChannelPayInfo info = new ChannelPayInfo();
        info.payChannelUrl = "https://pay.example/web/pay?order=1";
        channel.setPayInfo(info);
        PayStatus[] status = {null};
        channel.start(host, (payStatus, tip, resultCode, resultData) -> status[0] = payStatus);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(BilipayCommonPaymentWebActivity.class.getName(), started.intent.getComponent().getClassName());

        ActivityController<BilipayCommonPaymentWebActivity> page =
                Robolectric.buildActivity(BilipayCommonPaymentWebActivity.class, started.intent).setup();
        assertEquals(info.payChannelUrl, shadowOf(page.get().webView).getLastLoadedUrl());
        page.get().finish();
        page.pause().stop().destroy();
        channel.onActivityResult(started.requestCode, shadowOf(page.get()).getResultCode(), shadowOf(page.get()).getResultIntent());
        assertEquals(PayStatus.FAIL_USER_CANCEL, status[0]);
        BiliConfig.setProvider(null);
    }

    @Test
    public void theRechargePagesMenuOpensItsServiceNotes() throws Exception {
        File panel = new File(data.getRoot(), "paywallet/recharge/getRechargePanel.json");
        panel.getParentFile().mkdirs();
        Files.write(panel.toPath(), ("{\"errno\":0,\"data\":{\"remainBp\":\"3\",\"instructionUrl\":\"https://pay.example/notes\","
                + "\"rechargeDenominationInfoList\":[{\"bp\":6,\"payShow\":\"6.00\",\"productId\":\"p6\",\"isDefaultSelected\":true}]}}")
                .getBytes(StandardCharsets.UTF_8));
        BiliPayTest.startDeviceIds(RuntimeEnvironment.getApplication());
        ApiServer server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            BiliPay.recharge(host, "{\"customerId\":\"1\"}", "key", (payStatus, msg, channel) -> { });
            RechargeBpayActivity recharge = Robolectric.buildActivity(RechargeBpayActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            MenuItem notes = new RoboMenuItem(R.id.recharge_introduce);
            // the notes' address comes with the server's panel
            Intent opened = null;
            for (int i = 0; i < 100 && (opened == null || opened.getStringExtra("load_url") == null); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                recharge.onOptionsItemSelected(notes);
                opened = shadowOf(recharge).getNextStartedActivity();
            }
            assertEquals(BilipayBaseWebActivity.class.getName(), opened.getComponent().getClassName());

            BilipayBaseWebActivity page = Robolectric.buildActivity(BilipayBaseWebActivity.class, opened).setup().get();
            assertEquals("https://pay.example/notes", shadowOf(page.webView).getLastLoadedUrl());
        } finally {
            BiliConfig.setProvider(null);
            System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
            server.stop();
        }
    }
}
