/*
 * Shows an end-of-video overlay with repost and replay buttons and forwards taps to an
 * EndControllerCallback. The view is inflated in createView, and click listeners are bound once on
 * attach. Once hidden, it re-shows itself persistently while still attached, and it only hides for
 * good on detach.
 */
package com.bilibili.bplus.player.video.ugc;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.AppResources;
import app.player.BaseOverlayController;

public class UgcEndControllerView extends BaseOverlayController implements View.OnClickListener {
    private boolean isBound;
    @Nullable
    private EndControllerCallback callback;
    @Nullable
    private ViewGroup rootView;

    public interface EndControllerCallback {
        void onRepost();

        void onReplay();

        void onRootClick();

        void onEndShown();
    }

    @Override
    protected ViewGroup createView(Context context, ViewGroup parent) {
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(AppResources.LayoutIds.bili_app_layout_following_ugc_list_player_end_controller_view, parent, false);
        return (ViewGroup) rootView;
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        setupClickListeners();
    }

    private void setupClickListeners() {
        // Runs once per instance: isBound stops repeated attaches from rebinding, and nothing is
        // bound if the view has not been inflated yet.
        if (!isBound && rootView != null) {
            autoHideDelay = 2000;
            rootView.setOnClickListener(this);
            View repostFollow = rootView.findViewById(AppResources.ViewIds.repost);
            View replay = rootView.findViewById(AppResources.ViewIds.replay_text);
            // Either button may be absent from the layout, so each is bound only if found, while
            // the root gets the listener in every case.
            if (repostFollow != null) {
                repostFollow.setOnClickListener(this);
            }
            if (replay != null) {
                replay.setOnClickListener(this);
            }

            isBound = true;
        }
    }

    @Override
    protected void onHideView(ViewGroup parent) {

    }

    @Override
    public void onHidden() {
        super.onHidden();
        if (isAttached())
            showPersistent();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        hide();
    }

    @Override
    public void onShown() {
        super.onShown();
    }

    @Override
    protected void onTick(int totalCountDown, long remain, boolean restarted) {
        super.onTick(totalCountDown, remain, restarted);
    }

    public void setActionCallback(EndControllerCallback callback) {
        // Ticks are reset only when a different callback instance is set, so setting the same
        // adapter callback again keeps the current count.
        boolean isExisting = this.callback == callback;
        this.callback = callback;
        if (!isExisting) {
            resetTicks();
        }
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        // Any id other than the two buttons, including the root itself, is reported as a root
        // click.
        int i = v.getId();
        if (i == AppResources.ViewIds.repost) callback.onRepost();
        else if (i == AppResources.ViewIds.replay_text) callback.onReplay();
        else callback.onRootClick();
    }
}
