/*
 * Decides whether short videos in a list may start playing on their own. The checks build on each
 * other. canAutoPlayItem checks the item and the platform, then calls shouldAutoPlay, which joins
 * the stored user preference with the network checks in canAutoPlay. canAutoPlayAt adds an index
 * check in front. Preferences come from one shared SharedPreferences file that getInstance opens,
 * so getInstance must run before any getBoolean call.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.bilibili.base.AppHolder;
import com.bilibili.base.BiliContext;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;
import com.bilibili.lib.router.Router;
import com.bilibili.xpref.XprefManager;

import java.util.List;

public class AutoPlaySettings {

    private static AutoPlaySettings instance;
    private static SharedPreferences prefs;

    /**
     * The first call creates the instance and opens the preferences file together; later calls
     * return the same object.
     */
    public static AutoPlaySettings getInstance() {
        if (instance == null) {
            instance = new AutoPlaySettings();
            prefs = XprefManager.getSharedPreferences(BiliContext.getApplication(),
                    "bili_main_settings_preferences");
        }
        return instance;
    }

    /**
     * Auto-play being on depends only on the Wi-Fi auto-play preference, which defaults to true
     * when unset.
     */
    public boolean isAutoPlayEnabled() {
        return isWifiAutoPlayPref();
    }

    /**
     * 自動播放條件：Wi-Fi -> OK, 行動網路 -> NG, 免流 -> OK
     */
    @SuppressWarnings("RedundantIfStatement")
    public boolean canAutoPlay(Context context) {
        // Free data is only asked about when the network is not Wi-Fi, because the && stops
        // evaluation as soon as isWifi is true.
        if (!NetworkUtils2.isWifi(NetworkUtils2.getNetworkType(context)) && !isFreeDataAvailable()) {
            return false;
        }

        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
            return false;
        }

        return true;
    }

    /**
     * 是否應該自動播放
     */
    public boolean shouldAutoPlay(Context context) {
        return isAutoPlayEnabled() && canAutoPlay(context);
    }

    /**
     * 指定索引的項目是否可以自動播放
     */
    public boolean canAutoPlayAt(Context context, List<ClipVideoItem> items, int index) {
        // The index is checked before get, so a bad index returns false instead of throwing.
        if (!isValidIndex(items, index)) {
            return false;
        }

        return canAutoPlayItem(context, items.get(index));
    }

    /**
     * 項目是否可以自動播放
     */
    @SuppressWarnings("RedundantIfStatement")
    public boolean canAutoPlayItem(Context context, ClipVideoItem item) {
        // 沒有影片資料，就不要自動播放
        if (item == null || item.mClipVideo == null) {
            return false;
        }

        // 只支援 API 21 以上的播放
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        // 沒有播放網址，就不要自動播放
        if (TextUtils.isEmpty(item.mClipVideo.mVideoPlayurl)) {
            return false;
        }

        // The item and platform checks come first, so a missing item or URL returns false before
        // any preference or network lookup.
        if (!shouldAutoPlay(context)) {
            return false;
        }

        // 上述的判斷通過後，最後判斷影片型態，只有型態 0 可自動播放
        if (item.mClipVideo.mType != 0) {
            return false;
        }

        return true;
    }

    /**
     * 判斷 List 和 index 是否合法
     */
    public boolean isValidIndex(List<ClipVideoItem> items, int index) {
        // A null list or an out-of-range index gives false; an empty list always fails, because
        // any index >= 0 is >= size 0.
        if (items == null || index < 0 || index >= items.size()) {
            return false;
        }

        return true;
    }

    private boolean isWifiAutoPlayPref() {
        return getBoolean(R.string.pref_key_live_short_video_wifi_auto_play, true);
    }

    public boolean isAutoPlayNextEnabled() {
        return getBoolean(R.string.pref_key_live_short_video_auto_play_next, false);
    }

    /**
     * Turns the string resource id into the preference key, then reads it from the shared file.
     */
    public boolean getBoolean(@StringRes int id, boolean defaultValue) {
        return getBoolean(AppHolder.getApplication().getString(id), defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    // query the free-data service through the router
    public static boolean isFreeDataAvailable() {
        // Any exception returns false. That includes a null result or a non-Boolean result,
        // because the cast and the unboxing throw inside the try.
        boolean freeData = false;
        try {
            freeData = (boolean) Router.getGlobal()
                    .withExtra("freedata.bundle.key.invoke.target", "following")
                    .call("action://main/free-data-service/condition/check");
        } catch (Exception ignore) {}

        return freeData;
    }
}
