/*
 * Stateless action with type code 2 that applies to each entry
 * VideoQualityChecker.isAllowedByPolicy accepts for the entry's type tag and preferred quality. It
 * leaves shouldSkip to ServiceCustomizableAction. start builds an instance and passes it to
 * ActionDispatcher.dispatch.
 */
package tv.danmaku.bili.services.videodownload.action;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.videodownloader.action.ActionEntryHolder;
import com.bilibili.videodownloader.action.ServiceCustomizableAction;

import tv.danmaku.bili.services.videodownload.utils.VideoQualityChecker;

public class StopAllFullHDTaskAction extends ServiceCustomizableAction {
    public static void start(Context context) {
        ActionDispatcher.dispatch(context, new StopAllFullHDTaskAction());
    }

    @Override
    public int getActionType() {
        return 2;
    }

    @Override
    public boolean shouldApplyToEntry(ActionEntryHolder holder, Context context) {
        // Exact complement of AutoStartAllTaskIfNeedAction's entry test: entries that pass the
        // policy are selected here and never there.
        return VideoQualityChecker.isAllowedByPolicy(holder.getTypeTag(), holder.getPreferredQuality());
    }

    @Override
    public String getActionName() {
        return "StopAllFullHDTask";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected StopAllFullHDTaskAction(Parcel in) {
    }

    public StopAllFullHDTaskAction() {
    }

    public static final Parcelable.Creator<StopAllFullHDTaskAction> CREATOR = new Parcelable.Creator<StopAllFullHDTaskAction>() {
        @Override
        public StopAllFullHDTaskAction createFromParcel(Parcel source) {
            return new StopAllFullHDTaskAction(source);
        }

        @Override
        public StopAllFullHDTaskAction[] newArray(int size) {
            return new StopAllFullHDTaskAction[size];
        }
    };
}
