/*
 * Stateless action with type code 5 that reports itself as bulk for every context. It overrides
 * neither shouldSkip nor shouldApplyToEntry, leaving those decisions to ServiceCustomizableAction.
 * Nothing is parceled, so the public and Parcel constructors produce equal instances.
 */
package tv.danmaku.bili.services.videodownload.action;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.videodownloader.action.ServiceCustomizableAction;

public class ForceLoadTaskAction extends ServiceCustomizableAction {
    public ForceLoadTaskAction() {
    }

    @Override
    public boolean isBulkAction(Context context) {
        // Returns true whatever the context is, even null.
        return true;
    }

    @Override
    public int getActionType() {
        return 5;
    }

    @Override
    public String getActionName() {
        return "ForceLoadTaskAction";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected ForceLoadTaskAction(Parcel in) {
    }

    public static final Parcelable.Creator<ForceLoadTaskAction> CREATOR = new Parcelable.Creator<ForceLoadTaskAction>() {
        @Override
        public ForceLoadTaskAction createFromParcel(Parcel source) {
            return new ForceLoadTaskAction(source);
        }

        @Override
        public ForceLoadTaskAction[] newArray(int size) {
            return new ForceLoadTaskAction[size];
        }
    };
}
