/*
 * Plays a muted splash video from splashBean in the splash layout under a countdown label.
 * onPrepare creates the player, ties it to the TextureView's surface and keeps the video fitted to
 * floatContainer. Once the player is prepared, the listener is told and scheduleTick gets the
 * bean's duration in milliseconds. onShow turns the label into a skip button, onTick rewrites it,
 * and onDismiss installs the taps that open the jump URL. Skip, taps, playback end and an
 * unreadable source all finish in the overridden cancelTimer, which also asks the fragment to
 * dismiss the splash.
 */
package com.mall.ui.home2.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.MallStatisticsReporter;
import app.player.ResourceIds10.DrawableRes2;
import app.player.ResourceIds10.IdRes2;
import app.player.ResourceIds10.StringRes2;
import app.player.UiUtils;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class SplashView extends CountdownHandler {

    View splashLayout;
    Context context;
    protected HomeFragmentV2 fragment;
    private View rootView;

    private TextView countDownView;
    private IjkMediaPlayer mediaPlayer;
    private TextureView textureView;
    private String countDownText;
    private Surface surface;

    FrameLayout floatContainer;
    /**
     * This must be set through setListener before the player finishes preparing, because the
     * prepared callback calls it without a null check.
     */
    SplashCallback listener;

    public SplashView(View view, HomeFragmentV2 fragment, Context context) {
        splashLayout = view.findViewById(IdRes2.splash_layout);
        floatContainer = (FrameLayout) splashLayout.findViewById(IdRes2.float_container);
        this.fragment = fragment;
        rootView = view;
        this.context = context;
    }

    @Override
    public void onPrepare() {
        if (fragment == null || context == null) return;

        TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Wraps the texture in a Surface and hands it to the player if one is alive. The
                // player is created before this listener is attached.
                SplashView.this.surface = new Surface(surface);
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(SplashView.this.surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Frees both the surface and the native player when the texture goes away.
                // Returning true tells the TextureView it may release the SurfaceTexture itself.
                if (SplashView.this.surface != null){
                    SplashView.this.surface.release();
                    SplashView.this.surface = null;
                }
                if (mediaPlayer != null){
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        };

        mediaPlayer = new IjkMediaPlayer(context);
        // With start-on-prepared set to 1, playback begins on its own once prepareAsync completes.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);
        try {
            mediaPlayer.setDataSource(splashBean.getVideoUrl());
        } catch (java.io.IOException e) {
            // a video that can't be read ends the splash at once
            mediaPlayer.release();
            mediaPlayer = null;
            cancelTimer();
            return;
        }
        mediaPlayer.setVolume(0, 0);
        mediaPlayer.prepareAsync();

        // Reaching the end of the video ends the splash the same way a skip does.
        mediaPlayer.setOnCompletionListener( mp -> cancelTimer());

        mediaPlayer.setOnPreparedListener( mp -> {
            listener.onPrepared();
            // Duration is in seconds, so a bean duration of 3 schedules 3000 ms, and the countdown
            // only begins once the video can play.
            scheduleTick(1000L * splashBean.getDuration());
        });

        textureView = (TextureView) splashLayout.findViewById(IdRes2.texture_view);
        textureView.setSurfaceTextureListener(surfaceTextureListener);

        // Refits the video only when the container's width or height really changes; moves without
        // a resize leave the TextureView alone.
        floatContainer.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int width = right - left;
            int height = bottom - top;
            int oldWidth = oldRight - oldLeft;
            int oldHeight = oldBottom - oldTop;
            if ((width != oldWidth) || (height != oldHeight)) {
                adjustVideoSize(width, height);
            }
        });

    }

    /**
     * Fits the video inside the container while keeping its aspect ratio, then centres it. A zero
     * bean width or height falls back to 1010 or 1382. Example: a 1080 by 1920 container with the
     * fallback size gives 1080/1010 ≈ 1.07, which is not above 1920/1382 ≈ 1.39. The width stays
     * 1080 and the height becomes 1382 × 1080 / 1010 + 0.5 ≈ 1478, where the 0.5 rounds to the
     * nearest pixel.
     */
    private void adjustVideoSize(int width, int height) {
        int currentVideoWidth = splashBean.getVideoWidth() == 0 ? 1010 : splashBean.getVideoWidth();
        int currentVideoHeight = splashBean.getVideoHeight() == 0? 1382 : splashBean.getVideoHeight();
        if (width * 1.0f / currentVideoWidth >
                height * 1.0f / currentVideoHeight) {
            //视频宽高比小于容器宽高比，以高为准，计算宽度
            width = (int) (currentVideoWidth * (height * 1.0f) / currentVideoHeight + 0.5f);
        } else {
            //视频宽高比大于或等于容器宽高比，以宽为准，计算高度
            height = (int) (currentVideoHeight * (width * 1.0f) / currentVideoWidth + 0.5f);
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.gravity = Gravity.CENTER;
        textureView.setLayoutParams(layoutParams);
    }

    @Override
    public void onShow() {
        if (context == null || fragment ==  null || splashLayout == null) return;
        countDownView = (TextView) splashLayout.findViewById(IdRes2.count_down);
        if (countDownView == null) return;
        // Before any tick arrives, the label shows the full duration in seconds.
        countDownText = String.valueOf(splashBean.getDuration());
        countDownView.setBackgroundResource(getCountDownBackground());
        countDownView.setTextColor(getCountDownTextColor());
        countDownView.setText(context.getString(StringRes2.mall_home_splash_count, countDownText));

        if (countDownView.getParent() instanceof View) {
            // Posted so it runs after layout, when getLeft and the other bounds hold real
            // positions. The hit area grows by 12 dp on the left and right and 10 dp above and
            // below, and the parent forwards touches in that rectangle to the label.
            countDownView.post(() -> {
                if (context != null && fragment != null && countDownView != null) {
                    int horizontalPadding = UiUtils.dp2px(context, 12);
                    int verticalPadding = UiUtils.dp2px(context, 10);
                    Rect rect = new Rect(countDownView.getLeft() - horizontalPadding,
                            countDownView.getTop() - verticalPadding,
                            countDownView.getRight() + horizontalPadding,
                            countDownView.getBottom() + verticalPadding);
                    TouchDelegate touchDelegate = new TouchDelegate(rect, countDownView);
                    View parent = (View) countDownView.getParent();
                    if (parent != null) {
                        parent.setTouchDelegate(touchDelegate);
                    }

                }
            });
        }

        // A tap on the countdown ends the splash and reports a click of type skip with the splash
        // id.
        countDownView.setOnClickListener(view -> {
            cancelTimer();
            Map<String, String> map = new HashMap<>(2);
            map.put("type", "skip");
            map.put("video_id", splashBean.getId() + "");
            MallStatisticsReporter.INSTANCE.trackPageClick(StringRes2.mall_statistics_home_splash_view_click_v3, map,
                    StringRes2.mall_statistics_home_pv_v3);
        });
    }

    @Override
    protected void onTick(long millisUntilFinished) {
        if (context == null || fragment ==  null) return;
        // Whole seconds come from integer division, so 2999 ms shows 2. Anything under 1000 ms
        // gives 0, which swaps the count for the skip text.
        countDownText = String.valueOf(millisUntilFinished / 1000);
        if (countDownText.equals("0")) {
            countDownView.setText(context.getString(StringRes2.mall_home_splash_skip));
        } else {
            countDownView.setText(context.getString(StringRes2.mall_home_splash_count, countDownText));
        }
    }

    @Override
    public void onDismiss() {
        // A tap on the float container opens the jump URL and reports a detail click only when the
        // URL is non-null, but it ends the splash either way.
        floatContainer.setOnClickListener( view -> {
            if (splashBean.getJumpUrl() != null) {
                fragment.openUrl(splashBean.getJumpUrl());
                Map<String, String> map = new HashMap<>(2);
                map.put("type", "detail");
                map.put("video_id", splashBean.getId() + "");
                MallStatisticsReporter.INSTANCE.trackPageClick(StringRes2.mall_statistics_home_splash_view_click_v3, map,
                        StringRes2.mall_statistics_home_pv_v3);
            }
            cancelTimer();
        });

        // A tap on the root view reports a detail click and ends the splash without opening a URL.
        rootView.setOnClickListener( view -> {
            Map<String, String> map = new HashMap<>(2);
            map.put("type","detail");
            map.put("video_id", splashBean.getId() + "");
            MallStatisticsReporter.INSTANCE.trackPageClick(StringRes2.mall_statistics_home_splash_view_click_v3, map,
                    StringRes2.mall_statistics_home_pv_v3);
            cancelTimer();
        });
    }

    @Override
    protected void cancelTimer() {
        // Stops the countdown, then has the fragment remove the splash; with no fragment, only the
        // countdown stops.
        super.cancelTimer();
        if (fragment != null) fragment.dismissSplash();
    }

    @DrawableRes
    private int getCountDownBackground() {
        return DrawableRes2.mall_shape_roundrect_black30_r20;
    }

    @ColorInt
    private int getCountDownTextColor() {
        return Color.WHITE;
    }

    public void setListener(SplashCallback listener) {
        this.listener = listener;
    }

    public interface SplashCallback {
        void onPrepared();
    }

}
