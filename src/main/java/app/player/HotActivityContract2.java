/*
 * Pairs a view that shows one hot activity tag and reports whether it has finished with a
 * lifecycle-bound presenter.
 */
package app.player;

import com.bilibili.bplus.painting.api.entity.HotActivityTag;

public class HotActivityContract2 {

    public interface HotActivityView extends ResultCallback {

        boolean isViewFinished();

        void showHotTag(HotActivityTag item);
    }

    interface HotActivityPresenter extends LifecycleCallback {
    }
}
