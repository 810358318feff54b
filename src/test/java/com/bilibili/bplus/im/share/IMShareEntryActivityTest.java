package com.bilibili.bplus.im.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.lib.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import tv.danmaku.bili.AppStart;

/**
 * A share to a chat (action://im/share-to-im): the share entry opens for the sharing page's result, and a signed-out
 * user's share ends at once, unshared (share_result 0).
 */
@RunWith(RobolectricTestRunner.class)
public class IMShareEntryActivityTest {
    @Test
    public void aSignedOutShareEndsUnshared() {
        // signed out: the account and its token are read again from this test's (empty) store
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Activity sharingPage = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putInt("share_request_code", 7);
        extras.putString("share_callback_url", "");
        Router.getGlobal().withContext(sharingPage).withExtras(extras).call("action://im/share-to-im");
        ShadowActivity.IntentForResult started = shadowOf(sharingPage).getNextStartedActivityForResult();
        assertEquals(IMShareEntryActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(7, started.requestCode);

        IMShareEntryActivity entry = Robolectric.buildActivity(IMShareEntryActivity.class, started.intent).create().get();
        assertTrue(entry.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(entry).getResultCode());
        assertEquals(0, shadowOf(entry).getResultIntent().getIntExtra("share_result", -1));
    }
}
