package com.bilibili.lib.bilipay.domain.cashier.channel.pay.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.bilipay.BiliPayTest;
import com.bilibili.lib.bilipay.domain.cashier.channel.PayChannelManager;
import com.bilibili.lib.bilipay.domain.cashier.channel.PaymentChannel;
import com.bilibili.lib.bilipay.domain.cashier.channel.PaymentChannel.PayStatus;
import com.bilibili.lib.bilipay.domain.bean.cashier.ChannelPayInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The QQ wallet channel: with no QQ app here a payment answers unpaid; the callback page that the
 * QQ app would open, reached with no payment under way, hands on an empty result and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class QqWalletPayCallbackActivityTest {
    @Test
    public void withoutQqAPaymentIsUnpaidAndTheCallbackPageClosesWithAnEmptyResult() {
        BiliPayTest.startDeviceIds(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentChannel channel = PayChannelManager.INSTANCE.getPaymentChannel(PayChannelManager.CHANNEL_QQ);
        ChannelPayInfo info = new ChannelPayInfo();
        info.payChannelParam = "{\"appId\":\"100\",\"txId\":\"t1\",\"tokenId\":\"k\",\"pubAcc\":\"\",\"nonce\":\"n\","
                + "\"bargainorId\":\"b\",\"sig\":\"s\"}";
        channel.setPayInfo(info);
        PayStatus[] status = {null};
        channel.start(host, (payStatus, tip, resultCode, resultData) -> status[0] = payStatus);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PayStatus.FAIL_CHANNEL_UNSUPPORT, status[0]);

        List<Intent> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("QQWalletPayResult"));
        OpenApiProvider.setAppId(null);
        QqWalletPayCallbackActivity callback = Robolectric.buildActivity(QqWalletPayCallbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QqWalletPayCallbackActivity.class)).create().get();
        assertTrue(callback.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertNull(results.get(0).getExtras());
    }

    @After
    public void reset() {
        BiliConfig.setProvider(null);
    }
}
