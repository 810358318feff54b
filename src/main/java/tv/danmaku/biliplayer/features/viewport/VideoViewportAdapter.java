/*
 * Keeps the video render layer, the danmaku overlay container and the controller layer lined up
 * with one viewport rectangle, mViewportRect. init fills that rectangle with the root view's full
 * bounds. It runs on view creation and again on prepare. An invoked update replaces the rectangle,
 * and it is reapplied whenever the render layer's bounds change or the resizable-end event
 * arrives. Each reapply runs the render step, then the danmaku step, then the controller step, and
 * the danmaku size is pushed after a 100 ms debounce. While canvas varying is open, controller
 * updates are skipped unless audio mode is on, and closing it reapplies them.
 */
package tv.danmaku.biliplayer.features.viewport;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.player.AppResources14;
import app.player.DanmakuContext2;
import app.player.DanmakuView;
import app.player.DanmakuViewBase;
import app.player.EventHub;
import app.player.HandlerFactory;
import app.player.PlayerContext2;
import app.player.VideoInfo2;
import app.player.WeakEventInvoker;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.verticalplayer.VideoScreenModeHelper;
import tv.danmaku.biliplayer.view.UpdateListener;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.videoplayer.core.videoview.AspectRatio;

public final class VideoViewportAdapter extends PlayerAdapter implements EventHub.EventListener {
    private View mRootView;
    private View mRenderLayer; //渲染层
    private View mControllerLayer; //控制层
    private View mDanmakuContiner; //弹幕画面
    private DanmakuView mDanmakuView;

    private PlayerScreenMode mScreenMode;

    /**
     * Receives rects sent under the registered invoker name and passes the first parameter to
     * updateRect; onRelease clears its target.
     */
    private UpdateRectInvoker mInvoker = new UpdateRectInvoker(this); //传递可视化区域
    /**
     * Viewport in root view coordinates; a zero width or height means not yet known, and
     * updateRender refills it from the root size.
     */
    private Rect mViewportRect = new Rect(); //可视化区域
    /**
     * In vertical thumb mode this is filled by layoutDanmaku; in other modes it is copied from the
     * render layer's own layout bounds.
     */
    private final Rect mParentRenderRect = new Rect();
    private AspectRatio mGLVideoViewAspectRatio = AspectRatio.RATIO_ADJUST_CONTENT;
    private VideoInfo2 mMediaInfoHolder;
    private boolean mIsVarying = false; //变焦状态
    /**
     * Reaches the adapter only through a weak reference, and removes itself from the view once the
     * adapter is gone.
     */
    private LayoutChangeListener mLayoutListener = new LayoutChangeListener(this);
    /**
     * Reads mViewportRect when it runs, not when posted, so the debounced call always uses the
     * latest size.
     */
    private Runnable mResetDanmakuTask = () -> {
        if (mDanmakuView != null) {
            mDanmakuView.setViewportSize(mViewportRect.width(), mViewportRect.height());
        }
    };

    public VideoViewportAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        this.registerInvoker(mInvoker, "PlayerInvokerEventRequestUpdateViewport");
        this.registerEvent(this, "DemandPlayerEventOpenCanvasVarying", "DemandPlayerEventCloseCanvasVarying", "DemandPlayerEventRenderViewResizableEnd");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);
        // Reads the root size, views and player info again once the media is prepared.
        init();
    }

    @Override
    public void onEvent(String event, Object... objs) {
        if ("DemandPlayerEventOpenCanvasVarying".equals(event)) {
            mIsVarying = true;
        } else if ("DemandPlayerEventCloseCanvasVarying".equals(event)) {
            mIsVarying = false;
            // Controller updates were skipped while varying, so apply the current rect now.
            updateControllerLayerHeight();
        } else if ("DemandPlayerEventRenderViewResizableEnd".equals(event)){
            // Forces a full reapply even though the rect itself did not change.
            updateRectForce();
        }
    }

    @Override
    public void onPlayerScreenModeChanged(PlayerScreenMode previousScreenMode, PlayerScreenMode currentScreenMode) {
        mScreenMode = currentScreenMode;
        // When the thumb mode's orientation check gives 1, the render layer keeps its transforms;
        // in other cases it goes back to an untransformed state.
        if (!isHalfVertical()) {
            resetRenderLayer();
        }
    }

    /**
     * Overwrites mViewportRect with the full root bounds, which discards any rect set earlier
     * through the invoker.
     */
    private void init() {
        mRootView = getRootView();
        if (mRootView != null) {
            mRenderLayer = mRootView.findViewById(AppResources14.Ids.video_view_biliplayer);
            mControllerLayer = getControllerContainer();
            mViewportRect.left = 0;
            mViewportRect.top = 0;
            mViewportRect.right = mRootView.getWidth();
            mViewportRect.bottom = mRootView.getHeight();
        }

        if (mPlayerController != null) {
            mMediaInfoHolder = mPlayerController.getPlayerInfo();
        }
        if (mRenderLayer != null) {
            mRenderLayer.addOnLayoutChangeListener(mLayoutListener);
        }
    }

    /**
     * Runs on every danmaku update; mDanmakuView is replaced only when the config returns a
     * DanmakuView, otherwise the previous value stays.
     */
    private void findDanmakuView() {
        if (mPlayerController != null) {
            mDanmakuContiner = getViewProvider().getOverlayContainer();
            DanmakuContext2 config = mPlayerController.getRenderConfig();
            if (config != null) {
                DanmakuViewBase viewBase = config.getDanmakuView();
                if (viewBase instanceof DanmakuView) {
                    mDanmakuView = (DanmakuView) viewBase;
                }
            }
        }
    }

    /**
     * A null rect or one equal to the current viewport does nothing, so repeated identical
     * requests cost no layout work.
     */
    private void updateRect(Rect rect) {
        if (rect != null && !mViewportRect.equals(rect)) {
            mViewportRect.set(rect);
            updateRectForce();
        }
    }

    /**
     * Render goes first because it may refill a zero-sized mViewportRect, and the danmaku and
     * controller steps read that rect.
     */
    private void updateRectForce() {
        updateRender();
        updateDanmakuLayer();
        updateControllerLayerHeight();

    }

    private void resetRenderLayer() {
        if (mRenderLayer != null) {
            mRenderLayer.setTranslationY(0);
            mRenderLayer.setTranslationX(0);
            mRenderLayer.setScaleX(1.00001f);
            mRenderLayer.setScaleY(1.00001f);
            mRenderLayer.setRotation(0);
        }
    }

    private void updateRender() {
        if (mRenderLayer != null && mPlayerController != null) {
            // If the root view is also zero-sized, return without touching the transforms or
            // mParentRenderRect.
            if (mViewportRect.width() == 0 || mViewportRect.height() == 0) {
                mViewportRect.left = 0;
                mViewportRect.top = 0;
                mViewportRect.right = mRootView.getWidth();
                mViewportRect.bottom = mRootView.getHeight();
                if (mViewportRect.width() == 0 || mViewportRect.height() == 0) {
                    return;
                }
            }
            if (mScreenMode == PlayerScreenMode.VERTICAL_THUMB) {
                //for resize curren layer
                mPlayerController.layoutDanmaku(mViewportRect, mGLVideoViewAspectRatio, mParentRenderRect);
                float scaleX = (float) mParentRenderRect.width() / mRenderLayer.getWidth();
                float scaleY = (float) mParentRenderRect.height() / mRenderLayer.getHeight();

                // Scaling happens about the pivot, so the position is offset to land the scaled
                // left and top edges on the target. Example: a 1080x608 layer with pivot 540,304
                // and a target of 0,100,540,404 gives scale 0.5, dx 270 and dy 152, so setX(-270)
                // and setY(-52) put the visible edges at 0 and 100.
                float dx = mRenderLayer.getPivotX() * (1 - scaleX);
                float dy = mRenderLayer.getPivotY() * (1 - scaleY);

                mRenderLayer.setScaleX(scaleX);
                mRenderLayer.setScaleY(scaleY);
                mRenderLayer.setX((float) mParentRenderRect.left - dx);
                mRenderLayer.setY((float) mParentRenderRect.top - dy);
            } else {
                // Outside vertical thumb mode the layer is not transformed; only its current
                // bounds are recorded.
                mParentRenderRect.set(mRenderLayer.getLeft(), mRenderLayer.getTop(),
                        mRenderLayer.getRight(), mRenderLayer.getBottom());
            }
        }
    }

    /**
     * The container is moved to the viewport's top-left corner at once, while the size is sent to
     * the danmaku view later by the debounced task.
     */
    private void updateDanmakuLayer() {
        findDanmakuView();
        if (mDanmakuContiner != null) {
            mDanmakuContiner.setY(mViewportRect.top);
            mDanmakuContiner.setX(mViewportRect.left);
            notifyViewPortSizeChanged();
        }

    }

    private void updateControllerLayerHeight() {
        // Skipped while varying unless audio mode is playing; onEvent reapplies the layout when
        // varying closes.
        if (mControllerLayer != null && (!mIsVarying || isAudioModePlaying())) {
            mControllerLayer.setTranslationY(mViewportRect.top);
            mControllerLayer.setTranslationX(mViewportRect.left);
            ViewGroup.LayoutParams lp = mControllerLayer.getLayoutParams();
            if (lp != null) {
                // A side equal to the root's becomes MATCH_PARENT. Example: root 1080x1920 and
                // viewport 0,300,1080,908 give width MATCH_PARENT and height 608.
                int height = mViewportRect.height() == mRootView.getHeight() ? ViewGroup.LayoutParams.MATCH_PARENT : mViewportRect.height();
                int width = mViewportRect.width() == mRootView.getWidth() ? ViewGroup.LayoutParams.MATCH_PARENT : mViewportRect.width();
                // Skips zero sizes and unchanged params, so requestLayout runs only on a real
                // change.
                if (width != 0 && height != 0 && (height != lp.height || width != lp.width)) {
                    lp.height = height;
                    lp.width = width;
                    ViewParent parent = mControllerLayer.getParent();
                    // The parent is told before requestLayout if it implements UpdateListener.
                    if (parent instanceof UpdateListener) {
                        ((UpdateListener) parent).onUpdate();
                    }
                    mControllerLayer.requestLayout();
                }
            }
        }
    }

    private void notifyViewPortSizeChanged() {
        // Removing the pending task first means a burst of updates within 100 ms ends in a single
        // setViewportSize call.
        HandlerFactory.getHandler(0).removeCallbacks(mResetDanmakuTask);
        HandlerFactory.getHandler(0).postDelayed(mResetDanmakuTask, 100L);
    }

    @Override
    public void onRelease() {
        mInvoker.clearTarget();
        if (mRenderLayer != null) {
            mRenderLayer.removeOnLayoutChangeListener(mLayoutListener);
        }
        super.onRelease();
    }

    private boolean isHalfVertical() {
        PlayerParams params = getPlayerParams();
        return mScreenMode == PlayerScreenMode.VERTICAL_THUMB && VideoScreenModeHelper.resolveOrientation(params, mMediaInfoHolder) == 1;
    }

    private boolean isAudioModePlaying() {
        // Defaults to false when the key is absent.
        return ParamsBundle.fromParams(getPlayerParams()).getValue("bundle_key_player_params_controller_audio_play_switch", false);
    }

    private static class LayoutChangeListener implements View.OnLayoutChangeListener {

        private WeakReference<VideoViewportAdapter> adapterRef;

        LayoutChangeListener(VideoViewportAdapter adapterRef) {
            this.adapterRef = new WeakReference<>(adapterRef);
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Fires only when the bounds actually changed, so a re-layout at the same position
            // does not trigger updates.
            if (left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom) {
                VideoViewportAdapter adapter = adapterRef.get();
                if (adapter != null) {
                    adapter.updateRectForce();
                } else {
                    v.removeOnLayoutChangeListener(this);
                }
            }
        }
    }

    private static class UpdateRectInvoker extends WeakEventInvoker<VideoViewportAdapter> {
        private UpdateRectInvoker(@NotNull VideoViewportAdapter target) {
            super(target);
        }

        @Override
        protected <K> K invokeOn(@NotNull VideoViewportAdapter adapter, Object sender, String invokeName, Object... invokeParams) {
            adapter.updateRect((Rect) invokeParams[0]);
            return null;
        }
    }
}
