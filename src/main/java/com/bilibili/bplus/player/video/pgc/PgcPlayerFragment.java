/*
 * Player fragment that builds an InlinePlayerPresenter backed by PgcPlayerDelegate and reports
 * params changes and detach to a PlayerCallback. It pauses in onPause, remembering whether it was
 * playing. In onResume it resumes only when it was playing and still counts as attached.
 */
package com.bilibili.bplus.player.video.pgc;

import android.content.Context;
import android.support.v4.app.Fragment;

import app.player.PlayerFragment;

import com.bilibili.norraria.listplayer.video.player.AbstractEndController;
import com.bilibili.norraria.listplayer.video.player.InlinePlayerPresenter;

import tv.danmaku.biliplayer.basic.context.PlayerParams;

public class PgcPlayerFragment extends PlayerFragment {


    private PlayerCallback callback;
    /**
     * Set true on attach and false on detach, and also overwritten by each fullscreen change, so
     * leaving fullscreen blocks the resume in onResume until the next attach or fullscreen entry.
     */
    private boolean attached = false;

    /**
     * Captured in onPause before pausing, so it holds whether playback was running at that moment.
     */
    private boolean resumeVisible = false;

    private void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public static PgcPlayerFragment newInstance(PlayerCallback callback) {
        PgcPlayerFragment fragment = new PgcPlayerFragment();
        // The setter is private, so newInstance is the only way for outside code to give a
        // fragment its callback.
        fragment.setCallback(callback);
        return fragment;
    }

    @Override
    protected AbstractEndController createPlayer() {
        return new InlinePlayerPresenter(getActivity(), true, new PgcPlayerDelegate(getActivity())) {

            @Override
            public void onParamsChanged(PlayerParams params) {
                if (callback != null) {
                    callback.onParamsChanged(params);
                }

            }
        };
    }

    @Override
    public void onFullscreenChanged(boolean isFullScreen) {
        super.onFullscreenChanged(isFullScreen);
        attached = isFullScreen;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (attached && isAdded() && resumeVisible) {
            resumeIfPaused();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumeVisible = isPlaying();
        pauseIfPlaying();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
        if (callback != null) {
            callback.onFragmentDetached(this);
        }
    }

    public interface PlayerCallback {

        void onParamsChanged(PlayerParams params);

        void onFragmentDetached(Fragment fragment);
    }

}
