package com.bilibili.lib.foundation;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.bilibili.lib.foundation.env.Env;
import com.bilibili.lib.foundation.env.EnvManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// A sandbox of its own (its own Foundation and EnvManager) and a plain Application: an app start (an earlier
// test's, or the manifest's Application's) leaves the Foundation on its own store, which here maps no file
// and so tells no listener of a write.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bilibili.lib.foundation", application = Application.class)
public class FoundationTest {

    @Test
    public void envSwitchPersistsAndFollowsPreferences() {
        Application app = RuntimeEnvironment.getApplication();
        Foundation.init(app, app.getSharedPreferences("foundation", Context.MODE_PRIVATE), new Foundation.Configuration2(0));
        SharedPreferences sp = Foundation.getInstance().getPreferences();

        assertEquals(Env.PROD, EnvManager.getCurrent());
        EnvManager.setCurrent(Env.TEST);
        assertEquals(1, sp.getInt("foundation:env", 0));
        // A write from elsewhere (another component sharing the preferences) is followed.
        sp.edit().putInt("foundation:env", 0).commit();
        assertEquals(Env.PROD, EnvManager.getCurrent());

        // No channel in the package: the default one.
        assertEquals("master", Foundation.getInstance().getAppInfo().getChannel());
    }
}
