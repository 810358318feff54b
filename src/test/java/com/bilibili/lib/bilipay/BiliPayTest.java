package com.bilibili.lib.bilipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bilibili.lib.bilipay.domain.cashier.channel.PaymentChannel.PayStatus;
import com.bilibili.lib.bilipay.ui.cashier.CashierActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A payment opens the cashier, which answers unpaid; only the test's own setAnswer pays. */
@RunWith(RobolectricTestRunner.class)
public class BiliPayTest {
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

    private void pay(Activity host) {
        BiliPay.payment(host, "{\"orderId\":\"1\"}", "key", (channelId, payStatus, msg, payCode, payCodeMsg) -> status[0] = payStatus);
        Intent cashier = shadowOf(host).getNextStartedActivity();
        assertEquals(CashierActivity.class.getName(), cashier.getComponent().getClassName());
        Robolectric.buildActivity(CashierActivity.class, cashier).create();
    }
}
