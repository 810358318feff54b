package tv.danmaku.bili.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.player.BaseWXPayEntryActivity;

/** A WeChat payment on a device without WeChat: the request can't be sent, so the screen closes unpaid. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    @Test
    public void withoutWeChatThePaymentClosesUnpaid() {
        PayReq req = new PayReq();
        req.appId = "wx0000000000000000";
        req.prepayId = "prepay-1";
        Intent intent = BaseWXPayEntryActivity.createIntent(req)
                .setClass(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class);

        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
