package com.bilibili.app.preferences.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.app.license.LicenseActivity;
import com.bilibili.app.preferences.BiliPreferencesActivity;
import com.bilibili.app.preferences.activity.CpuInfoActivity;
import com.bilibili.app.preferences.activity.PingTestActivity;
import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.foundation.Foundation;
import com.bilibili.lib.router.ModulePreferences;
import com.bilibili.lib.router.Router;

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
import app.player.HttpClientHolder;
import tv.danmaku.bili.R;

/** Settings' help screen, opened from the settings route: its rows start their screens, and the diagnostics show the device's IP. */
@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
    }

    @Test
    public void helpRowsOpenTheirScreensAndDiagnosticsShowTheDevicesIp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Foundation.init(app, app.getSharedPreferences("foundation", Context.MODE_PRIVATE), new Foundation.Configuration2(0));
        Router.getGlobal().attach(app);
        Router.getGlobal().install(ModulePreferences.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().with(host).open("bilibili://main/preference");
        Intent settings = shadowOf(host).getNextStartedActivity();
        BiliPreferencesActivity activity = Robolectric.buildActivity(BiliPreferencesActivity.class, settings).setup().get();
        PreferenceFragmentCompat root = (PreferenceFragmentCompat) shown(activity, BiliPreferencesActivity.BiliPreferencesFragment.class.getName());

        click(root, "Help");
        PreferenceFragmentCompat help = (PreferenceFragmentCompat) shown(activity, HelpFragment.class.getName());
        assertNotNull(help);
        assertEquals("Help", activity.getDelegate().getSupportActionBar().getTitle().toString());
        assertTrue(help.findPreference(app.getString(R.string.pref_key_check_update)).getSummary().toString().startsWith("Version 5.47.0"));

        String[][] rows = {{"CPU info", CpuInfoActivity.class.getName()}, {"Open source licences", LicenseActivity.class.getName()},
                {"Network diagnostics", PingTestActivity.class.getName()}};
        Intent started = null;
        for (String[] row : rows) {
            click(help, row[0]);
            started = shadowOf(activity).getNextStartedActivity();
            assertEquals(row[1], started.getComponent().getClassName());
        }

        File zone = new File(data.getRoot(), "x/v2/display/zone.json");
        zone.getParentFile().mkdirs();
        Files.write(zone.toPath(), "{\"code\":0,\"data\":{\"addr\":\"10.1.2.3\",\"country\":\"CN\",\"province\":\"SH\",\"city\":\"SH\",\"isp\":\"ISP\"}}"
                .getBytes(StandardCharsets.UTF_8));
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        ApiServer server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        try {
            PingTestActivity ping = Robolectric.buildActivity(PingTestActivity.class, started).setup().get();
            TextView ip = (TextView) ping.findViewById(R.id.local_ip);
            for (int i = 0; i < 100 && !ip.getText().toString().contains("10.1.2.3"); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("本机IP: 10.1.2.3, CN SH SH ISP", ip.getText().toString());
            assertTrue(ping.findViewById(R.id.test).isEnabled());
        } finally {
            server.stop();
        }
    }

    private static Object shown(BiliPreferencesActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the row that shows the text, scrolling down to it. */
    private static void click(PreferenceFragmentCompat fragment, String text) {
        RecyclerView list = fragment.getListView();
        for (int page = 0; page < 10; page++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    list.getChildAt(i).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
            list.scrollBy(0, list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
