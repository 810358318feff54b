/*
 * Action whose only effect is a side effect of shouldSkip: it sets the download log level from the
 * package string it carries. It then returns true every time, so the action is never applied to
 * entries. targetPackage is filled only from a parcel.
 */
package tv.danmaku.bili.services.videodownload.action;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import app.player.DownloadLog;

import com.bilibili.videodownloader.action.ServiceCustomizableAction;

public class DebugLogAction extends ServiceCustomizableAction {
    private String targetPackage;

    @Override
    public boolean shouldSkip(Context context) {
        // Only an exact match turns on verbose logging; any other value, null included, sets the
        // level to ERROR. Both messages are logged at error level, so either one appears under
        // both settings.
        if ("tv.danmaku.bili.whoisyourdaddy".equals(targetPackage)) {
            DownloadLog.setLogLevel(Log.VERBOSE);
            DownloadLog.error("DebugLogAction", "=== enable log in service ===");
        } else {
            DownloadLog.setLogLevel(Log.ERROR);
            DownloadLog.error("DebugLogAction", "=== disable log in service ===");
        }
        return true;
    }

    @Override
    public int getActionType() {
        return 0;
    }

    @Override
    public String getActionName() {
        return "DebugLog";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write must stay in step with the read in the Parcel constructor.
        dest.writeString(targetPackage);
    }

    protected DebugLogAction(Parcel in) {
        this.targetPackage = in.readString();
    }

    public static final Parcelable.Creator<DebugLogAction> CREATOR = new Parcelable.Creator<DebugLogAction>() {
        @Override
        public DebugLogAction createFromParcel(Parcel source) {
            return new DebugLogAction(source);
        }

        @Override
        public DebugLogAction[] newArray(int size) {
            return new DebugLogAction[size];
        }
    };
}
