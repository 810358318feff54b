/*
 * Forwards touches that are not part of a scroll, scale or resize to the overlay container while
 * its first child is a shown DanmakuView, and toggles the media controllers on single tap only
 * when that view is not shown. The view is looked up lazily from the container captured in
 * onActivityCreate. The cached view is cleared on a playing-page change or extra info 65568, so
 * the next touch finds it again.
 */
package tv.danmaku.biliplayer.features.gesture;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.player.DanmakuView;
import app.player.PlayerContext2;

import tv.danmaku.biliplayer.view.GestureView;

public abstract class GestureToDanmakuPlayerAdapter extends ResizableGesturePlayerAdapter {
    private DanmakuView mDanmakuView;
    private View mDanmakuContainer;

    public GestureToDanmakuPlayerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Registering here lets onEvent receive the page-change event that clears the cached view.
        registerEvent(this, "BasePlayerEventPlayingPageChanged");
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        mDanmakuContainer = getViewProvider().getOverlayContainer();
    }

    @Override
    public void onTouch(MotionEvent event) {
        super.onTouch(event);
        GestureView gestureView = getGestureView();
        if (null != gestureView && !gestureView.isScrolling() && !gestureView.isScaling() && !gestureView.isResizing()) {
            // pass the touch on to the danmaku layer while it is shown
            if (mDanmakuContainer != null) {
                findDanmakuViewIfNeed();
                if (null != mDanmakuView && mDanmakuView.isShown()) {
                    mDanmakuContainer.dispatchTouchEvent(event);
                }
            }
        }
    }

    @Override
    public void onLongPress(MotionEvent gestureEvent) {

    }

    @Override
    public boolean onSingleTapConfirmed() {
        // mDanmakuView is set only by a touch, so before the first touch it is null and taps
        // toggle the controllers.
        if (mDanmakuContainer == null || mDanmakuView == null || !mDanmakuView.isShown()) {
            GestureView gestureView = getGestureView();
            if (null != gestureView && !gestureView.isScrolling() && !gestureView.isScaling() && !gestureView.isResizing()) {
                if (isMediaControllersShown()) {
                    hideMediaControllers();
                } else {
                    showMediaControllers();
                }
            }
        }
        return super.onSingleTapConfirmed();
    }

    private void findDanmakuViewIfNeed() {
        if (mDanmakuView == null) {
            // Only child 0 is checked; if it is not a DanmakuView the field stays null and the
            // lookup repeats on each touch.
            View v = ((ViewGroup) mDanmakuContainer).getChildAt(0);
            if (v instanceof DanmakuView) {
                mDanmakuView = (DanmakuView) v;
            }
        }
    }

    @Override
    public void onEvent(String event, Object... args) {
        super.onEvent(event, args);
        if ("BasePlayerEventPlayingPageChanged".equals(event)) {
            mDanmakuView = null;
        }
    }

    @Override
    public void onExtraInfo(int what, Object... args) {
        super.onExtraInfo(what, args);
        if (what == 65568) {
            mDanmakuView = null;
        }
    }

}
