package com.bilibili.app.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.TwoStatePreference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.app.preferences.fragment.SpacePrivacySettingFragment;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.blconfig.ConfigValue;
import com.bilibili.lib.foundation.Foundation;
import com.bilibili.lib.foundation.env.Env;
import com.bilibili.lib.router.Router;
import com.bilibili.xpref.XprefManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kotlin.Pair;
import rx.Observable;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import app.player.PlayerSettings;
import tv.danmaku.bili.R;

/** The drawer's settings entry: the root screen, signed out, and its video and playback screen and a chosen image quality, which images get at the next start. */
@RunWith(RobolectricTestRunner.class)
public class BiliPreferencesActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void settingsShowTheSignedOutRootAndPlaybackSwitchesAreStoredInTheMainSettings() {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Router.getGlobal().attach(app);
        // as the drawer's openSettings starts it
        BiliPreferencesActivity activity = Robolectric.buildActivity(BiliPreferencesActivity.class,
                BiliPreferencesActivity.createIntent(app)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Settings", activity.getDelegate().getSupportActionBar().getTitle().toString());

        PreferenceFragmentCompat root = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentByTag(BiliPreferencesActivity.BiliPreferencesFragment.class.getName());
        // signed out: no account section and no sign-out row
        assertNull(root.findPreference(app.getString(R.string.pref_key_account_and_security)));
        assertNull(root.findPreference(app.getString(R.string.pref_key_logout)));
        assertNotNull(root.findPreference(app.getString(R.string.pref_key_feed_back)));

        click(root, "Video and playback");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Video and playback", activity.getDelegate().getSupportActionBar().getTitle().toString());
        Fragment play = activity.getSupportFragmentManager()
                .findFragmentByTag(BiliPreferencesActivity.PlaySettingPrefFragment.class.getName());
        // the float window row tells the stored size (none stored: the middle one, "Default")
        int size = BiliPreferences.getInstance(app).getInt("float_window_size", 1);
        assertEquals(app.getResources().getStringArray(R.array.FloatWindowSize)[size], ((PreferenceFragmentCompat) play).findPreference(app.getString(R.string.pref_key_float_window_size)).getSummary().toString());

        click((PreferenceFragmentCompat) play, "Play in full screen");
        assertTrue(XprefManager.getSharedPreferences(app, "bili_main_settings_preferences")
                .getBoolean(app.getString(R.string.pref_key_landscape_playing), false));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Settings", activity.getDelegate().getSupportActionBar().getTitle().toString());
    }

    @Test
    public void pushSettingsShowTheServersSettingAndSendAToggle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Router.getGlobal().attach(app);
        provideConfig();
        // the account's push setting on the server: follow-up pushes on, live reminders off
        File setting = new File(data.getRoot(), "x/push/setting/get.json");
        setting.getParentFile().mkdirs();
        Files.write(setting.toPath(), "{\"code\":0,\"data\":{\"live\":0,\"archive\":1}}".getBytes(StandardCharsets.UTF_8));
        ApiServer server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        try {
            BiliAccount.get(app).saveToken(7, System.currentTimeMillis() / 1000 + 3600, "token", "refresh", 3600);
            BiliPreferencesActivity activity = Robolectric.buildActivity(BiliPreferencesActivity.class,
                    BiliPreferencesActivity.createIntent(app)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            PreferenceFragmentCompat root = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                    .findFragmentByTag(BiliPreferencesActivity.BiliPreferencesFragment.class.getName());
            click(root, "Push notifications");
            PreferenceFragmentCompat push = null;
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                push = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                        .findFragmentByTag(PreferenceAdvancedSetting.PushMessagePrefFragment.class.getName());
                if (push != null && ((TwoStatePreference) push.findPreference(app.getString(R.string.pref_key_list_follow_up_push))).isChecked()) {
                    break;
                }
                Thread.sleep(100);
            }
            assertTrue(((TwoStatePreference) push.findPreference(app.getString(R.string.pref_key_list_follow_up_push))).isChecked());
            assertFalse(((TwoStatePreference) push.findPreference(app.getString(R.string.pref_key_live_broadcast_reminding))).isChecked());

            click(push, "New videos from people I follow");
            for (int i = 0; i < 50 && server.posted("/x/push/setting/set").isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            // type 1 (follow-up pushes) switched off
            String sent = server.posted("/x/push/setting/set").toString();
            assertTrue(sent, sent.contains("type=1") && sent.contains("value=0"));
        } finally {
            BiliAccount.get(app).logoutQuietly();
            BiliConfig.setProvider(null);
            System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void thePlayerSettingsChoicesAreStoredWhereThePlayerReadsThem() {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Router.getGlobal().attach(app);
        BiliPreferencesActivity activity = Robolectric.buildActivity(BiliPreferencesActivity.class,
                BiliPreferencesActivity.createIntent(app)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        click(shown(activity, BiliPreferencesActivity.BiliPreferencesFragment.class), "Playback engine");
        click(shown(activity, PreferenceTools.CodecPrefFragment.class), "Loop filter");
        click(shown(activity, PreferenceTools.LoopFilterFragment.class), "Skip the loop filter");
        assertEquals(48, PlayerSettings.PlaybackSettings.getSkipLoopFilter(app));

        activity.onBackPressed();
        activity.onBackPressed();
        click(shown(activity, BiliPreferencesActivity.BiliPreferencesFragment.class), "Danmaku settings");
        PreferenceFragmentCompat danmaku = shown(activity, PreferenceTools.DanmakuPrefFragment.class);
        click(danmaku, "Bold danmaku");
        assertTrue(PlayerSettings.DanmakuSettings.isBoldStyle(app));
        click(danmaku, "Danmaku text style");
        click(shown(activity, PreferenceTools.DanmakuTextStyleFragment.class), "Shadow");
        assertEquals(1, PlayerSettings.DanmakuSettings.getTextStyle(app));
    }

    @Test
    public void spacePrivacyShowsTheServersSettingAndSendsTheChangeOnLeaving() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Router.getGlobal().attach(app);
        provideConfig();
        File setting = new File(data.getRoot(), "api/member/getSettings.json");
        setting.getParentFile().mkdirs();
        Files.write(setting.toPath(), "{\"fav_video\":true,\"bangumi\":false,\"groups\":true}".getBytes(StandardCharsets.UTF_8));
        ApiServer server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        try {
            BiliAccount.get(app).saveToken(7, System.currentTimeMillis() / 1000 + 3600, "token", "refresh", 3600);
            // as the security and privacy screen's entry opens it
            ActivityController<BiliPreferencesActivity> screen = Robolectric.buildActivity(BiliPreferencesActivity.class,
                    BiliPreferencesActivity.createIntentWithFragment(app, SpacePrivacySettingFragment.class.getName(),
                            app.getString(R.string.pref_title_space_privacy))).setup();
            BiliPreferencesActivity activity = screen.get();
            PreferenceFragmentCompat space = shown(activity, SpacePrivacySettingFragment.class);
            TwoStatePreference favourites = (TwoStatePreference) space.findPreference("SpaceFavorite");
            for (int i = 0; i < 50 && !favourites.isChecked(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            assertTrue(favourites.isChecked());
            assertFalse(((TwoStatePreference) space.findPreference("SpaceBangumis")).isChecked());

            click(space, "Show the series I follow");
            screen.pause().stop().destroy();
            // leaving sends the switches; the server answers its later reads with them
            String kept = "";
            for (int i = 0; i < 50 && !kept.contains("\"bangumi\":true"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
                kept = new Scanner(new URL(server.url() + "/api/member/getSettings").openStream(), "UTF-8").useDelimiter("\\A").next();
            }
            assertTrue(kept, kept.contains("\"bangumi\":true") && kept.contains("\"fav_video\":true"));
        } finally {
            BiliAccount.get(app).logoutQuietly();
            BiliConfig.setProvider(null);
            System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void clearImageCacheDeletesTheCompressedImagesAndSaysSo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Router.getGlobal().attach(app);
        File compressed = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "bili/.compress");
        compressed.mkdirs();
        Files.write(new File(compressed, "1.jpg").toPath(), new byte[] {1});
        BiliPreferencesActivity activity = Robolectric.buildActivity(BiliPreferencesActivity.class,
                BiliPreferencesActivity.createIntentWithFragment(app, PreferenceAdvancedSetting.ClearStoragePrefFragment.class.getName(),
                        app.getString(R.string.pref_title_clear_storage))).setup().get();
        click(shown(activity, PreferenceAdvancedSetting.ClearStoragePrefFragment.class), "Clear image cache");
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals("Image cache cleared", ShadowToast.getTextOfLatestToast());
        assertFalse(compressed.exists());
    }

    @Test
    public void aChosenImageQualityIsTheOneImagesGetAtTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Router.getGlobal().attach(app);
        BiliPreferencesActivity activity = Robolectric.buildActivity(BiliPreferencesActivity.class,
                BiliPreferencesActivity.createIntentWithFragment(app, PreferenceAdvancedSetting.ImageQualityPrefFragment.class.getName(),
                        app.getString(R.string.pref_title_image_quality))).setup().get();
        click(shown(activity, PreferenceAdvancedSetting.ImageQualityPrefFragment.class), "Image quality");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // a new process: the image views' quality supplier reads the stored choice, "Low"
        ImageQualitySettings.ImageQualityLoader.reset();
        Object hd = new ImageQualitySettings.ImageQualityLoader().get();
        ImageQualitySettings.ImageQualityLoader.reset();
        assertEquals(Boolean.FALSE, hd);
    }

    /** The app's keys, which the API's signing reads. */
    @Test
    public void deviceManagementAsksAnAccountWithoutAVerifiedPhoneToBindOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Router.getGlobal().attach(app);
        provideConfig();
        Foundation.init(app, app.getSharedPreferences("foundation", Context.MODE_PRIVATE), new Foundation.Configuration2(0));
        Field config = BLConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        Object configBefore = config.get(null);
        // the config server has switched device management on
        config.set(null, new DeviceManagerOn());
        File safeInfo = new File(data.getRoot(), "x/safecenter/user/info.json");
        safeInfo.getParentFile().mkdirs();
        Files.write(safeInfo.toPath(), "{\"code\":0,\"data\":{\"account_info\":{\"bind_tel\":false,\"tel_verify\":false}}}"
                .getBytes(StandardCharsets.UTF_8));
        ApiServer server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        try {
            BiliAccount.get(app).saveToken(7, System.currentTimeMillis() / 1000 + 3600, "token", "refresh", 3600);
            BiliPreferencesActivity activity = Robolectric.buildActivity(BiliPreferencesActivity.class,
                    BiliPreferencesActivity.createIntentWithFragment(app, PreferenceSecurityPrivacy.SecurityPrivacySettingFragment.class.getName(),
                            app.getString(R.string.pref_title_security_privacy))).setup().get();
            click(shown(activity, PreferenceSecurityPrivacy.SecurityPrivacySettingFragment.class), "Device management");
            Dialog dialog = null;
            for (int i = 0; i < 50 && (dialog = ShadowDialog.getLatestDialog()) == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            assertTrue(dialog.isShowing());
            assertEquals(app.getString(R.string.dialog_bind_phone_content),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        } finally {
            BiliAccount.get(app).logoutQuietly();
            BiliConfig.setProvider(null);
            config.set(null, configBefore);
            System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
            server.stop();
        }
    }

    /** A config server's answer that switches device management on and sends no values. */
    private static final class DeviceManagerOn extends BLConfig {
        @Override public void setVersion(Long version) { }
        @Override public ConfigValue<Boolean> getEnabledConfig(Env env) { return sent(true); }
        @Override public ConfigValue<String> getValueConfig(Env env) { return sent(null); }
        @Override public Pair<String, String> getHeaderPair() { return new Pair<>("config", "0"); }

        private static <T> ConfigValue<T> sent(T deviceManager) {
            return new ConfigValue<T>() {
                @Override public String getKey() { return "config"; }
                @Override public long getVersion() { return 0; }
                @Override public T get(String key, T def) { return "device_manager".equals(key) && deviceManager != null ? deviceManager : def; }
                @Override public void setValue(String value) { }
                @Override public Observable<Long> getObserveChanges() { return Observable.never(); }
            };
        }
    }

    private static void provideConfig() {
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
    }

    private static PreferenceFragmentCompat shown(BiliPreferencesActivity activity, Class<?> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag(screen.getName());
    }

    /** Clicks the row that shows the text, as a tap would, scrolling the list down to it. */
    private static void click(PreferenceFragmentCompat fragment, String text) {
        RecyclerView list = fragment.getListView();
        for (int page = 0; page < 10; page++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (shows(row, text)) {
                    row.performClick();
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
