package com.bilibili.lib.pay.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.bilipay.BiliPayTest;
import com.bilibili.lib.bilipay.domain.cashier.channel.PaymentChannel.PayStatus;
import com.bilibili.lib.bilipay.ui.cashier.CashierActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import apiserver.ApiServer;
import app.player.HttpClientHolder;

/**
 * An order paid with B-coins: the wallet covers it and the cashier leaves it unpaid unless the
 * test pays; a wallet that doesn't cover it offers a recharge instead.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeSwitchActivityTest {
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
        CashierActivity.setAnswer(PayStatus.FAIL_USER_CANCEL);
        BiliConfig.setProvider(null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void aCoveredOrderIsPaidThroughTheCashierWhichLeavesItUnpaidUnlessTheTestPays() throws Exception {
        wallet("20");
        RechargeSwitchActivity page = open();
        payAtTheCashier(page);
        assertEquals("Paying with B-coins failed", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());

        CashierActivity.setAnswer(PayStatus.SUC);
        page = open();
        payAtTheCashier(page);
        assertEquals("Paid with B-coins", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void anUncoveredOrderOffersARechargeAndCancellingClosesThePage() throws Exception {
        wallet("2");
        RechargeSwitchActivity page = open();
        Dialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog() instanceof AlertDialog ? ShadowDialog.getLatestDialog() : null;
        }
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    private void wallet(String balance) throws Exception {
        File info = new File(data.getRoot(), "wallet/api/v1/info.json");
        info.getParentFile().mkdirs();
        Files.write(info.toPath(), ("{\"code\":0,\"data\":{\"bcoin_balance\":\"" + balance + "\"}}").getBytes(StandardCharsets.UTF_8));
    }

    private static RechargeSwitchActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeSwitchActivity.class)
                .putExtra("orderInfo", "{\"orderNo\":\"o1\",\"amount\":6,\"from\":5}");
        return Robolectric.buildActivity(RechargeSwitchActivity.class, intent).setup().get();
    }

    private static void payAtTheCashier(RechargeSwitchActivity page) throws Exception {
        Intent cashier = null;
        for (int i = 0; i < 200 && cashier == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            cashier = shadowOf(page).getNextStartedActivity();
        }
        assertEquals(CashierActivity.class.getName(), cashier.getComponent().getClassName());
        Robolectric.buildActivity(CashierActivity.class, cashier).create();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
