/*
 * A player fragment that builds an inline player presenter around UgcPlayerDelegate and pauses or
 * resumes playback with the fragment's lifecycle. isVisibleToUser follows attach, detach and
 * fullscreen changes. shouldResumePlayback carries whether playback was running from onPause to
 * the next onResume.
 */
package com.bilibili.bplus.player.video.ugc;

import android.content.Context;
import android.support.v4.app.Fragment;

import app.player.PlayerFragment;

import com.bilibili.norraria.listplayer.video.player.AbstractEndController;
import com.bilibili.norraria.listplayer.video.player.InlinePlayerPresenter;

import tv.danmaku.biliplayer.basic.context.PlayerParams;

public class UgcVideoFragment extends PlayerFragment {
    private FragmentCallback callback;
    private boolean isVisibleToUser = false;
    private boolean shouldResumePlayback = false;

    public interface FragmentCallback {
        public void onFragmentDetached(Fragment fragment);

        public void onPlayerParamsChanged(PlayerParams params);
    }

    private void setCallback(FragmentCallback callback) {
        this.callback = callback;
    }

    public static UgcVideoFragment newInstance(FragmentCallback callback) {
        UgcVideoFragment fragment = new UgcVideoFragment();
        fragment.setCallback(callback);
        return fragment;
    }

    @Override
    protected AbstractEndController createPlayer() {
        return new InlinePlayerPresenter(getActivity(), true,
                new UgcPlayerDelegate(getActivity())) {
            @Override
            public void onParamsChanged(PlayerParams params) {
                if (callback != null) {
                    callback.onPlayerParamsChanged(params);
                }
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isVisibleToUser = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isVisibleToUser = false;
        // The detach is reported only when a callback was supplied to newInstance.
        if (callback != null) {
            callback.onFragmentDetached(this);
        }
    }

    private boolean shouldKeepPlaying() {
        return playlistState != null && playlistState.retained;
    }

    @Override
    public void onFullscreenChanged(boolean visible) {
        super.onFullscreenChanged(visible);
        isVisibleToUser = visible;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback restarts only if it was playing at the last pause; for example, playing at
        // onPause sets the flag true and resumes here, while paused at onPause leaves it paused.
        if (isVisibleToUser && isAdded() && shouldResumePlayback) {
            resumeIfPaused();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the playlist state is retained, playback is not paused and the flag is not updated,
        // so it keeps its earlier value.
        if (!shouldKeepPlaying()) {
            shouldResumePlayback = isPlaying();
            pauseIfPlaying();
        }
    }
}
