/*
 * Inflates an inline overlay with a progress bar and a mute icon, and wires clicks on the icon to
 * the global sound toggle and clicks elsewhere to a ProgressCallback. createView must run before
 * onAttached, because initViews looks up its children in the inflated view only once. On each tick
 * it pulls position and duration from the callback into the bar. When the overlay auto-hides while
 * attached, only the mute icon disappears and showPersistent is called. Showing it again brings
 * the icon back.
 */
package com.bilibili.norraria.listplayer.video.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.R;
import app.player.SoundStateManager;
import app.player.BaseOverlayController;

public class InlineMuteController extends BaseOverlayController implements View.OnClickListener {

    private boolean isInitialized;
    @Nullable
    private ViewGroup controllerView;
    @Nullable
    private ProgressBar progressBar;
    @Nullable
    private ImageView muteIcon;
    @Nullable
    private ProgressCallback callback;

    @Override
    protected ViewGroup createView(Context context, ViewGroup container) {
        controllerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bili_app_layout_tm_inline_controller_view, container, false);
        return controllerView;
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        initViews();
    }

    /**
     * Guarded by isInitialized, so view lookups and listeners are set only on the first attach
     * after the view exists. Later attaches reuse them.
     */
    private void initViews() {
        if (!isInitialized && controllerView != null) {
            autoHideDelay = 2000L; // 将消失时间调整为2秒钟
            progressBar = controllerView.findViewById(R.id.progress_bar);
            muteIcon = controllerView.findViewById(R.id.mute_icon);
            setMuted(SoundStateManager.isSoundEnabled());
            muteIcon.setOnClickListener(this);
            controllerView.setOnClickListener(this);
            isInitialized = true;
        }
    }

    public void setMuted(boolean isMuted) {
        if (muteIcon != null) {
            if (isMuted) {
                muteIcon.setImageResource(R.drawable.ic_vol_mute);
            } else {
                muteIcon.setImageResource(R.drawable.ic_vol_normal);
            }
        }
    }

    @Override
    protected void onHideView(ViewGroup container) {
        // Intentionally empty.
    }

    /**
     * Runs after the base hide. While still attached it calls showPersistent, so the overlay stays
     * and only the mute icon goes invisible.
     */
    @Override
    public void onHidden() {
        super.onHidden();
        if (isAttached()) {
            showPersistent();
        }
        if (muteIcon != null) {
            muteIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hiding on detach means a later attach starts from the hidden state.
     */
    @Override
    protected void onDetached() {
        super.onDetached();
        hide();
    }

    @Override
    public void onShown() {
        super.onShown();
        // isShown also reflects the visibility of the parents, so the icon is set visible only
        // when it is not already on screen.
        if (muteIcon != null && !muteIcon.isShown()) {
            muteIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onTick(int lastTick, long lastTime, boolean justTick) {
        super.onTick(lastTick, lastTime, justTick);
        if (callback != null) {
            updateProgress(callback.getPosition(), callback.getDuration());
        }
    }

    /**
     * Ignores negative positions and durations of zero or less, and caps position at duration. For
     * example, position 1200 with duration 1000 shows a full bar at 1000 of 1000.
     */
    private void updateProgress(int position, int duration) {
        if (position < 0 || duration <= 0) {
            return;
        }
        if (position > duration) {
            position = duration;
        }
        if (progressBar != null) {
            progressBar.setMax(duration);
            progressBar.setProgress(position);
        }
    }

    /**
     * resetTicks runs only when a different callback, including null, replaces the old one.
     * Binding the same callback again leaves the ticks as they are.
     */
    void setCallback(ProgressCallback callback) {
        boolean isSameCallback = this.callback == callback;
        this.callback = callback;
        if (!isSameCallback) {
            resetTicks();
        }
    }

    /**
     * Only the mute icon toggles sound. Any other click, such as one on the root view, goes to the
     * callback if one is set.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.mute_icon) {
            SoundStateManager.toggleSound();
        } else {
            if (callback != null) {
                callback.onControlClick();
            }
        }
    }

    /**
     * Position and duration are compared directly, so both must use the same unit.
     */
    interface ProgressCallback {

        int getDuration();

        int getPosition();

        void onControlClick();
    }
}
