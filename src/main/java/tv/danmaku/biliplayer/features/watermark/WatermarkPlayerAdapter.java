/*
 * Creates at most one watermark from the "bundle_key_watermark" player parameter on the first
 * start after prepare. It attaches the watermark to the root view then, and again after seeks, on
 * resumed playback and on info code 10009. The bottom margin is recomputed when the screen mode or
 * navigation bar visibility changes. ICP params give an IcpWatermark whose timer reads the player
 * controller's state, text params give a TextWatermarkView, and any other type gives none. Init
 * must come before the first attach, because every later step does nothing while mWatermark is
 * null.
 */
package tv.danmaku.biliplayer.features.watermark;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import app.player.DensityUtils8;
import app.player.EventHub;
import app.player.PlayerContext2;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.features.helper.PlayerHelperKt;
import tv.danmaku.biliplayer.features.navigationbar.NaviHiderPlayerAdapter;
import tv.danmaku.biliplayer.features.watermark.icp.ICPParams;
import tv.danmaku.biliplayer.features.watermark.icp.IcpTimer;
import tv.danmaku.biliplayer.features.watermark.icp.IcpWatermark;
import tv.danmaku.biliplayer.features.watermark.text.TextWatermarkParams;
import tv.danmaku.biliplayer.features.watermark.text.TextWatermarkView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public final class WatermarkPlayerAdapter extends PlayerAdapter implements EventHub.EventListener {

    private static final String TAG = "WatermarkPlayerAdapter";
    /**
     * Stays null when the parameter is missing or of an unknown type, and then the attach and
     * margin steps do nothing.
     */
    private BaseWatermark mWatermark;

    public WatermarkPlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        registerEvent(this, "DemandPlayerEventFirstStartAfterPrepared",
                "BasePlayerEventOnVideoSeek",
                "BasePlayerEventPlayPauseToggle");
        registerEvent(this, "BasePlayerEventNavigationVisibility");
    }

    @Override
    public void onEvent(String event, Object... objs) {
        if ("DemandPlayerEventFirstStartAfterPrepared".equals(event)){
            initWatermarks();
            updateWatermarks();
        }else if ("BasePlayerEventOnVideoSeek".equals(event)){
            // Attach is posted, so it runs after the current seek callback returns.
            post(() -> {
                updateWatermarks();
            });
        }else if ("BasePlayerEventPlayPauseToggle".equals(event)){
            // Only a first argument of Boolean.TRUE reattaches; an empty argument list is ignored.
            if (objs.length > 0 && Boolean.TRUE.equals(objs[0])){
                updateWatermarks();
            }
        }else if ("BasePlayerEventNavigationVisibility".equals(event)){
            updateMargin();
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra, Bundle extras) {
        if (what == 10009){
            // Deferred through post, like the seek case.
            post(() -> updateWatermarks());
        }
        return super.onInfo(mp, what, extra, extras);
    }

    @Override
    public void onPlayerScreenModeChanged(PlayerScreenMode previousScreenMode, PlayerScreenMode currentScreenMode) {
        super.onPlayerScreenModeChanged(previousScreenMode, currentScreenMode);
        updateMargin();
    }

    private void initWatermarks() {
        // The null check keeps a single instance if the first-start event arrives again.
        if (mWatermark == null) {
            WatermarkParams params = ParamsBundle.fromParams(getPlayerParams()).getValue("bundle_key_watermark", null);
            if (params != null) {
                mWatermark = params instanceof ICPParams ? new IcpWatermark(new IcpTimer() {
                    @Override
                    public int getState() {
                        // Returns -1 when an ad is playing, when there is no controller, or once
                        // playback has started. The null test comes before any controller call, so
                        // the status code is read only from a live controller.
                        return PlayerHelperKt.isAdPlaying(WatermarkPlayerAdapter.this) || mPlayerController == null || mPlayerController.isPlaybackStarted() ? -1 : mPlayerController.getPlayerStatusCode();
                    }

                    @Override
                    public boolean isShowing() {
                        return mPlayerController != null && mPlayerController.isStartedState();
                    }
                }, (ICPParams) params) : params instanceof TextWatermarkParams ? new TextWatermarkView((TextWatermarkParams) params) : null;
                // Sets the margin right away so the first attach already uses it.
                updateMargin();
            }
        }
    }

    private void updateWatermarks() {
        ViewGroup rootView = getRootView();
        if (rootView != null && mWatermark != null) {
            mWatermark.attach(rootView);
        }
    }

    private void updateMargin() {
        Context context = getContext();
        if (mWatermark != null && context != null) {
            WatermarkParams mParams = mWatermark.getParams();
            // Only bottom-anchored watermarks get a margin. Thumb mode scales 38 with no bar.
            // Other modes scale 74 and add the bar height, with a negative height counted as 0.
            // Example: if scaling gives 148 and the bar is 96, the margin is 244.
            if (mParams.isBottom()) {
                int mMarginBottom = (int) DensityUtils8.scaleByDensity(context, isInVerticalThumbScreenMode() ? 38f : 74f);
                if (!isInVerticalThumbScreenMode()) {
                    int barH = NaviHiderPlayerAdapter.getBottomNavigationBarHeight(getActivity());
                    mMarginBottom += (barH < 0) ? 0 : barH;
                }
                mParams.setMarginBottom(mMarginBottom);
                // Writes the changed params back so the watermark applies the new margin.
                mWatermark.setParams(mParams);
            }
        }
    }
}
