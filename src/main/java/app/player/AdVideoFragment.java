package app.player;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.danmaku.biliplayer.basic.adapter.PlayerDelegateHolder;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.videoplayer.core.videoview.AspectRatio;

/**
 * An ad's video player (the card, feed and iMax player providers): one player presenter built on
 * the given delegate and playing the given params, with the fragment's lifecycle passed on to it.
 * Player states: 3 playing, 4 paused.
 */
public class AdVideoFragment extends Fragment implements AdFragmentControl {
    @Nullable
    private PlayerParams playerParams;
    @Nullable
    private PlayerDelegateHolder.Delegate delegate;
    @Nullable
    private PlayerEventListener2 eventListener;
    @Nullable
    private AbsPlayerPresenter presenter;
    private boolean fullscreenRequested;

    public void setPlayerParams(PlayerParams playerParams) {
        this.playerParams = playerParams;
    }

    public void setDelegate(PlayerDelegateHolder.Delegate delegate) {
        this.delegate = delegate;
    }

    public void setEventListener(@Nullable PlayerEventListener2 eventListener) {
        this.eventListener = eventListener;
        if (presenter != null) {
            presenter.setEventListener(eventListener);
        }
    }

    public void setFullscreenRequested(boolean requested) {
        this.fullscreenRequested = requested;
    }

    /** Whether the system may bring the player back after it recreated the page. */
    public boolean canRestoreState() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (delegate == null || playerParams == null) {
            return;
        }
        // the player is built from these params, not from the host page's intent
        PlaybackSelection selection = new PlaybackSelection();
        selection.params = playerParams;
        selection.available = true;
        presenter = new AbsPlayerPresenter(getActivity(), false, delegate);
        presenter.setSharedContext(selection);
        presenter.setEventListener(eventListener);
        presenter.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return presenter != null ? presenter.onCreateView(inflater, container, savedInstanceState) : null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            presenter.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (presenter != null) {
            presenter.onActivityCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onActivityStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onActivityResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onActivityPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onActivityStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onActivityDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (presenter != null) {
            presenter.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_allow_restored_by_system", canRestoreState());
        if (presenter != null) {
            presenter.onActivitySaveInstanceState(outState);
        }
    }

    public void seekTo(int position) {
        if (presenter != null) {
            presenter.seekToPosition(position);
        }
    }

    /** Goes on from the position the ad reached elsewhere (a positive one). */
    public void setPlayPosition(int position) {
        if (position > 0) {
            seekTo(position);
        }
    }

    public int getProgress() {
        return presenter != null ? presenter.getPosition() : 0;
    }

    public void setAspectRatio(AspectRatio ratio) {
        if (presenter != null && presenter.playerController != null) {
            presenter.playerController.setAspectRatio(ratio);
        }
    }

    @Override
    public boolean isPlaying() {
        return presenter != null && presenter.playerController != null && presenter.playerController.isStartedState();
    }

    @Override
    public boolean isPaused() {
        return presenter != null && presenter.playerController != null && presenter.playerController.isPausedState();
    }

    public void pause() {
        if (presenter != null) {
            presenter.stopPlayback();
        }
    }

    public void resume() {
        if (presenter != null && presenter.playerController != null) {
            presenter.playerController.resumePlayback();
        }
    }

    @Override
    public void pauseIfPlaying() {
        if (isPlaying()) {
            pause();
        }
    }

    @Override
    public void resumeIfPaused() {
        if (isPaused()) {
            resume();
        }
    }

    @Override
    public void onDraggingStarted() {
        if (presenter != null) {
            presenter.sendEvent("player_list_dragging");
        }
    }
}
