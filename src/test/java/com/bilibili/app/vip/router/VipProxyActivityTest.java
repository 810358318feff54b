package com.bilibili.app.vip.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.bilibili.lib.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import tv.danmaku.bili.AppStart;

/**
 * The VIP center's link (bilibili://vip): signed out, it asks for a sign-in first, and opens the
 * VIP web page once the sign-in succeeds.
 */
@RunWith(RobolectricTestRunner.class)
public class VipProxyActivityTest {
    @Test
    public void theVipLinkSignsInFirstThenOpensTheVipPage() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("bilibili://vip");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(VipProxyActivity.class.getName(), started.getComponent().getClassName());

        VipProxyActivity proxy = Robolectric.buildActivity(VipProxyActivity.class, started).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(proxy).getNextStartedActivityForResult();
        assertEquals(1001, login.requestCode);
        shadowOf(proxy).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        Intent vip = shadowOf(proxy).getNextStartedActivity();
        assertEquals("https://vip.example/mobile/home", vip.getStringExtra("uri"));
        assertTrue(proxy.isFinishing());
    }
}
