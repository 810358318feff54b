/*
 * Stores music settings in the "music_app_config" preference store and republishes changes as
 * RxJava streams. The single instance registers itself as a SharedPreferences change listener.
 * onSharedPreferenceChanged pushes (key, value) pairs for a fixed set of keys into a
 * PublishSubject. Each observe method filters that subject by key and prepends the current values,
 * so a subscriber sees the present state first and then each later change. Booleans are stored
 * directly, while play qualities are stored as JSON strings of AudioQuality.
 */
package com.bilibili.music.app.base.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Pair;

import app.player.NotificationChannels;
import player.R;

import com.alibaba.fastjson.JSON;
import com.bilibili.api.BiliConfig;
import com.bilibili.base.AppHolder;
import com.bilibili.commons.RandomUtils;
import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class MusicPreferences implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static volatile MusicPreferences instance;
    private PreferenceStore prefs;

    /**
     * A PublishSubject only delivers items emitted after subscription, which is why every observe
     * method uses startWith to supply current values.
     */
    private final PublishSubject<Pair<String, Object>> changeSubject = PublishSubject.create();

    private MusicPreferences(PreferenceStore prefs) {
        this.prefs = prefs;
        // Registered once here. Since the instance lives in a static field, the listener stays
        // strongly referenced for as long as that field holds it.
        this.prefs.getPreferences().registerOnSharedPreferenceChangeListener(this);
    }


    public static boolean isTestEnvironment() {
        // Either of the two test app keys counts as a test environment.
        return "test_music".equals(BiliConfig.getAppKey()) || "test".equals(BiliConfig.getAppKey());
    }


    public static void showNotification(Context context, String title, String text) {
        // When the text contains "http:", everything before the first occurrence is dropped, so
        // the notification body starts at that address.
        int webImgIndex = text.indexOf("http:");
        if (webImgIndex != -1) {
            text = text.substring(webImgIndex);
        }
        NotificationManager nm = (NotificationManager) context.getSystemService
                (Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(text);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NotificationChannels.getChannelId
                    (context))
                    .setContentText(text)
                    .setContentTitle(title)
                    .setStyle(style)
                    .setSmallIcon(R.drawable.music_icon_play);
            // Adds a random offset to a fixed base id, so successive notifications usually get
            // distinct ids and do not replace each other.
            int notifyId = 666666 + RandomUtils.nextInt(0, 10000);
            nm.notify(notifyId, notificationBuilder.build());
        }
    }

    public static MusicPreferences getInstance() {
        // Uses double-checked locking; the field is volatile so another thread never sees a partly
        // built instance.
        if (null == instance) {
            synchronized (MusicPreferences.class) {
                if (null == instance) {
                    instance = new MusicPreferences(PreferenceStore.open(
                            AppHolder.getApplication(), "music_app_config"));
                }
            }
        }
        return instance;
    }

    public boolean isPlayWithoutWifi() {
        return prefs.get("play_without_wifi", false);
    }

    public boolean isMultiTypePlayWithoutWifi() {
        return prefs.get("mulittype_play_without_wifi", false);
    }

    public void togglePlayWithoutWifi() {
        prefs.putAsync("play_without_wifi", !isPlayWithoutWifi());
    }

    public void enablePlayWithoutWifi() {
        prefs.putAsync("play_without_wifi", true);
    }

    public void enableMultiTypePlayWithoutWifi() {
        prefs.putAsync("mulittype_play_without_wifi", true);
    }

    public void disableMultiTypePlayWithoutWifi() {
        prefs.putAsync("mulittype_play_without_wifi", false);
    }

    public boolean isCacheWithoutWifi() {
        return prefs.get("cache_without_wifi", false);
    }

    public void toggleCacheWithoutWifi() {
        prefs.putAsync("cache_without_wifi", !isCacheWithoutWifi());
    }

    public void enableCacheWithoutWifi() {
        prefs.putAsync("cache_without_wifi", true);
    }

    public boolean isOuterFloat() {
        return prefs.get("outer_float", false);
    }

    public void toggleOuterFloat() {
        prefs.putAsync("outer_float", !isOuterFloat());
    }

    public AudioQuality getDefaultPlayQuality() {
        // A missing setting reads as an empty string. When parsing yields null, the method falls
        // back to AudioQuality.DEFAULT.
        AudioQuality audioQuality = JSON.parseObject(prefs.get("key_default_play_quality", ""),
                AudioQuality.class);
        return audioQuality == null ? AudioQuality.DEFAULT : audioQuality;
    }

    public AudioQuality getMultiTypePlayQuality() {
        AudioQuality audioQuality = JSON.parseObject(prefs.get        ("key_multitype_play_quality",
                ""),
                AudioQuality.class);
        return audioQuality == null ? AudioQuality.DEFAULT : audioQuality;
    }

    public void setDefaultPlayQuality(AudioQuality quality) {
        // Written as JSON so getDefaultPlayQuality and the change stream can parse it back into an
        // AudioQuality.
        prefs.putSync("key_default_play_quality", JSON.toJSONString(quality));
    }

    public void setMultiTypePlayQuality(AudioQuality quality) {
        prefs.putSync("key_multitype_play_quality", JSON.toJSONString(quality));
    }

    public boolean isVipCenter() {
        return prefs.get("vip_center", false);
    }

    public void enableVipCenter() {
        prefs.putAsync("vip_center", true);
    }

    public boolean isPaidSongs() {
        return prefs.get("paid_songs", false);
    }

    public void enablePaidSongs() {
        prefs.putAsync("paid_songs", true);
    }

    public Observable<Pair<String, Boolean>> observeWifiSettings() {
        // Emits the three current values first, then each later change to those keys. The Boolean
        // cast holds because onSharedPreferenceChanged reads these keys as booleans.
        return changeSubject.asObservable()
                .filter(stringBooleanPair -> "play_without_wifi".equals(stringBooleanPair.first)
                        || "cache_without_wifi".equals(stringBooleanPair.first) ||
                        "outer_float".equals(stringBooleanPair.first))
                .startWith(Pair.<String, Object>create("play_without_wifi", isPlayWithoutWifi()),
                        Pair.<String, Object>create("cache_without_wifi", isCacheWithoutWifi()),
                        Pair.<String, Object>create("outer_float", isOuterFloat()))
                .map((Func1<Pair<String, Object>, Pair<String, Boolean>>) objectPair -> Pair
                        .create(objectPair.first, (Boolean) objectPair.second));
    }

    public Observable<Pair<String, Boolean>> observeVipSettings() {
        return changeSubject.asObservable().filter(p -> "vip_center".equals(p.first) ||
                "paid_songs".equals(p.first))
                .startWith(Pair.<String, Object>create("vip_center", isVipCenter()),
                        Pair.<String, Object>create("paid_songs", isPaidSongs()))
                .map((Func1<Pair<String, Object>, Pair<String, Boolean>>) objectPair -> Pair
                        .create(objectPair.first, (Boolean) objectPair.second));
    }

    public Observable<Pair<String, AudioQuality>> observeDefaultQuality(){
        // The current quality is serialized to JSON for startWith because change events carry the
        // raw stored string. The map step can then parse both kinds of value the same way.
        return changeSubject.asObservable().filter(p -> "key_default_play_quality".equals(p.first))
                .startWith(Pair.<String, Object>create("key_default_play_quality",JSON.toJSONString(getDefaultPlayQuality())))
                .map((Func1<Pair<String, Object>, Pair<String, AudioQuality>>) objectPair -> Pair
                        .create(objectPair.first, JSON.parseObject((String)objectPair.second, AudioQuality.class)));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the listed keys are forwarded; other keys, including "mulittype_play_without_wifi"
        // and "key_multitype_play_quality", produce no event. Values are re-read from the store
        // rather than taken from the callback's SharedPreferences.
        if ("vip_center".equals(key) || "paid_songs".equals(key)) {
            changeSubject.onNext(Pair.create(key, prefs.get(key, false)));
        } else if ("play_without_wifi".equals(key) || "cache_without_wifi".equals(key) ||
                "outer_float".equals(key)) {
            changeSubject.onNext(Pair.create(key, prefs.get(key, false)));
        } else if ("key_default_play_quality".equals(key)) {
            changeSubject.onNext(Pair.create(key,prefs.get(key,"")));
        }
    }
}
