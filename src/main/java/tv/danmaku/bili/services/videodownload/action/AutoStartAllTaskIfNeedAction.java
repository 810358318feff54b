/*
 * Download-service action that auto-starts tasks. shouldSkip gates the whole action on a context,
 * the auto-start setting, a connected network and the dispatcher's URL check. shouldApplyToEntry
 * then picks the entries for which VideoQualityChecker.isAllowedByPolicy returns false. The action
 * holds no state, so parceling writes and reads nothing.
 */
package tv.danmaku.bili.services.videodownload.action;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bilibili.app.preferences.PreferenceHelper;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.videodownloader.action.ActionEntryHolder;
import com.bilibili.videodownloader.action.ServiceCustomizableAction;

import app.player.DownloadDispatcher;

import tv.danmaku.bili.services.videodownload.utils.VideoQualityChecker;

public class AutoStartAllTaskIfNeedAction extends ServiceCustomizableAction {
    /**
     * Builds a new instance and hands it to ActionDispatcher.dispatch.
     */
    public static void start(@NonNull Context context) {
        ActionDispatcher.dispatch(context, new AutoStartAllTaskIfNeedAction());
    }

    @Override
    public boolean shouldSkip(Context context) {
        // The checks run left to right and stop at the first one that is true, so the null check
        // guards every later call that uses context.
        return context == null ||
                !PreferenceHelper.DownloadSettings.isAutoStartDownload(context) ||
                isNetworkUnavailable(context) ||
                !DownloadDispatcher.isAllowedForUrl(context, "");
    }

    @Override
    public boolean shouldApplyToEntry(ActionEntryHolder holder, Context context) {
        // Negation of StopAllFullHDTaskAction's test, so for any holder exactly one of the two
        // actions selects it.
        return !VideoQualityChecker.isAllowedByPolicy(holder.getTypeTag(), holder.getPreferredQuality());
    }

    @Override
    public int getActionType() {
        // Type code 1; the other actions in this package use 0, 2, 4 and 5.
        return 1;
    }

    @Override
    public boolean isBulkAction(Context context) {
        // The action is bulk only while an account is logged in.
        return BiliAccount.getInstance(context).isLoggedIn();
    }

    /**
     * Reports unavailable, and so keeps the action skipped, in four cases: no ConnectivityManager,
     * no active network, a network that is not connected, or any exception.
     */
    private boolean isNetworkUnavailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                return activeNetwork == null || !activeNetwork.isConnected();
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    @Override
    public String getActionName() {
        return "AutoStartAllDownloadTask";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * There are no fields, so nothing is written here and the Parcel constructor reads nothing.
     * The two must change together if fields are added.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public AutoStartAllTaskIfNeedAction() {
    }

    protected AutoStartAllTaskIfNeedAction(Parcel in) {
    }

    public static final Parcelable.Creator<AutoStartAllTaskIfNeedAction> CREATOR = new Parcelable.Creator<AutoStartAllTaskIfNeedAction>() {
        @Override
        public AutoStartAllTaskIfNeedAction createFromParcel(Parcel source) {
            return new AutoStartAllTaskIfNeedAction(source);
        }

        @Override
        public AutoStartAllTaskIfNeedAction[] newArray(int size) {
            return new AutoStartAllTaskIfNeedAction[size];
        }
    };
}
