/*
 * Pairs a lifecycle-aware presenter with a view that shows and saves deal settings and reports
 * whether it is still active.
 */
package app.player;

import android.support.annotation.Nullable;

public class DealSettingContract {
    public interface Presenter extends LifecycleCallback {
    }

    public interface View2 extends ResultListener {
        void showSetting(boolean invited, String price);
        void showSaveResult(boolean succeed, @Nullable String errorMsg);

        boolean isActive();
    }
}
