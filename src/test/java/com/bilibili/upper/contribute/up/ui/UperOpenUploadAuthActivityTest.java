package com.bilibili.upper.contribute.up.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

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
 * Another app's video handed over by link (bilibili://uper/user_center/open_launch_bili): signed out, the upload
 * entry asks for a sign-in first, and a cancelled sign-in closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class UperOpenUploadAuthActivityTest {
    @Test
    public void aHandedOverVideoAsksForASignInFirst() {
        // signed out: the account and its token are read again from this test's (empty) store
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("bilibili://uper/user_center/open_launch_bili?relation_from=gallery");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(UperOpenUploadAuthActivity.class.getName(), started.getComponent().getClassName());

        UperOpenUploadAuthActivity entry = Robolectric.buildActivity(UperOpenUploadAuthActivity.class, started).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(25889, login.requestCode);
        assertFalse(entry.isFinishing());
        shadowOf(entry).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(entry.isFinishing());
    }
}
