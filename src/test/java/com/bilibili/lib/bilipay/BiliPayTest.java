package com.bilibili.lib.bilipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.biliid.utils.BiliIdManager;
import com.bilibili.lib.bilipay.domain.cashier.channel.PaymentChannel.PayStatus;
import com.bilibili.lib.bilipay.ui.cashier.CashierActivity;
import com.bilibili.lib.bilipay.ui.recharge.RechargeBpayActivity;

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
import java.util.Map;

import apiserver.ApiServer;
import app.player.DeviceIdFacade;
import app.player.HttpClientHolder;
import app.player.SkipConfig;

/**
 * A payment opens the cashier, which answers unpaid; only the test's own setAnswer pays. A
 * recharge opens the B-coin recharge page with the payment server's panel.
 */
@RunWith(RobolectricTestRunner.class)
public class BiliPayTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private final int[] status = {Integer.MIN_VALUE};

    @After
    public void resetCashier() {
        CashierActivity.setAnswer(PayStatus.FAIL_USER_CANCEL);
    }

    @Test
    public void aPaymentOpensTheCashierWhichAnswersUnpaidUnlessTheTestPays() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        pay(host);
        assertEquals(PayStatus.FAIL_USER_CANCEL.code(), status[0]);

        CashierActivity.setAnswer(PayStatus.SUC);
        pay(host);
        assertEquals(PayStatus.SUC.code(), status[0]);
    }

    @Test
    public void anEmptyOrderFailsAtOnceWithoutOpeningTheCashier() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BiliPay.payment(host, "", "key", (channelId, payStatus, msg, payCode, payCodeMsg) -> status[0] = payStatus);
        assertEquals(PayStatus.FAIL_ILLEGAL_ARGUMENT.code(), status[0]);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aRechargeOpensTheRechargePageWithTheServersBalanceAndNotice() throws Exception {
        File panel = new File(data.getRoot(), "paywallet/recharge/getRechargePanel.json");
        panel.getParentFile().mkdirs();
        Files.write(panel.toPath(), ("{\"errno\":0,\"data\":{\"remainBp\":\"12.50\",\"rechargeBpTip\":\"Coins never expire\","
                + "\"rechargeDenominationInfoList\":[{\"bp\":6,\"payShow\":\"6.00\",\"productId\":\"p6\",\"isDefaultSelected\":true}]}}")
                .getBytes(StandardCharsets.UTF_8));
        startDeviceIds(RuntimeEnvironment.getApplication());
        ApiServer server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            BiliPay.recharge(host, "{\"customerId\":\"1\"}", "key", (payStatus, msg, channel) -> { });
            Intent recharge = shadowOf(host).getNextStartedActivity();
            RechargeBpayActivity page = Robolectric.buildActivity(RechargeBpayActivity.class, recharge).setup().get();
            TextView balance = page.findViewById(com.bilibili.lib.bilipay.R.id.remainder_amount);
            for (int i = 0; i < 100 && balance.getText().length() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("12.5", balance.getText().toString());
            TextView notice = page.findViewById(com.bilibili.lib.bilipay.R.id.notice_text);
            assertEquals("Coins never expire", notice.getText().toString());
            assertEquals(View.VISIBLE, page.findViewById(com.bilibili.lib.bilipay.R.id.notice_container).getVisibility());
        } finally {
            BiliConfig.setProvider(null);
            System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
            server.stop();
        }
    }

    /** The app's configuration and device ids, which the payment requests' headers carry. */
    public static void startDeviceIds(Application app) {
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        DeviceIdFacade.reset(new BiliIdManager.Delegate() {
            public Context getContext() { return app; }
            public int getAppId() { return 1; }
            public int getBuildCode() { return 1; }
            public String getAppKey() { return "1.0"; }
            public boolean isDebug() { return false; }
            public String getMachineId() { return ""; }
            public String getBuvid() { return "test"; }
            public long getTimestamp() { return 0; }
            public String getPackageList() { return null; }
            public String getAccessKey() { return null; }
            public SkipConfig getDeviceInfo() { return new SkipConfig.Builder().build(); }
            public String getDeviceId() { return app.getPackageName(); }
        });
    }

    private void pay(Activity host) {
        BiliPay.payment(host, "{\"orderId\":\"1\"}", "key", (channelId, payStatus, msg, payCode, payCodeMsg) -> status[0] = payStatus);
        Intent cashier = shadowOf(host).getNextStartedActivity();
        assertEquals(CashierActivity.class.getName(), cashier.getComponent().getClassName());
        Robolectric.buildActivity(CashierActivity.class, cashier).create();
    }
}
