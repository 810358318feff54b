/*
 * Keeps at most one inline player fragment attached at a time, along with its FragmentManager, its
 * container view and a player type taken from the provider. show() releases the previous player,
 * gives the new container a fixed view id and asks ListPlayerManager (type 0) or MiniPlayerManager
 * (type 1) to attach the fragment. release() and onFragmentRemoved() clear all of this shared
 * state and take the id back from the container. The other methods forward visibility and play or
 * pause calls to the fragment, but only when it implements the matching player interface.
 */
package app.player;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.R;

public class AutoPlayFragmentHolder {
    private ViewGroup container;
    private Fragment fragment;
    private FragmentManager fragmentManager;
    /**
     * -1 means no player is attached; release() sets it back to this value.
     */
    private int playerType = -1;

    public static AutoPlayFragmentHolder getInstance() {
        if (instance == null) {
            synchronized (AutoPlayFragmentHolder.class) {
                if (instance == null) instance = new AutoPlayFragmentHolder();
            }
        }
        return instance;
    }

    public void show(FragmentManager fragmentManager, ViewGroup container, AdFragmentFactory provider) {
        // When the current fragment's playlist state is retained, the new request is ignored and
        // the old player stays attached.
        if (!isPlaybackActive()) {
            // Forced, so a player that is playing is still torn down, unless its FragmentManager
            // is already destroyed.
            release(true);
            // The old container gives up the fixed id before the new one takes it, so only one
            // view carries it; if the same container is passed again, it simply gets the id back.
            if (this.container != null) this.container.setId(0);
            this.fragmentManager = fragmentManager;
            this.container = container;
            this.container.setId(R.id.video_container_view);
            playerType = provider.getType();
            // Any other provider type attaches nothing.
            switch (playerType) {
                case 0:
                    fragment = ListPlayerManager.getInstance().attachFragment(fragmentManager, container, provider);
                    break;
                case 1:
                    fragment = MiniPlayerManager.getInstance().attach(fragmentManager, container, provider);
                    break;
            }
        }
    }

    public void onFragmentRemoved(Fragment fragment) {
        // Only the fragment this holder attached clears the state; a stale removal callback for an
        // earlier fragment is ignored.
        if (this.fragment == fragment) {
            this.fragment = null;
            fragmentManager = null;
            if (container != null) container.setId(0);
            container = null;
        }
    }

    public void stop() {
        release(false);
    }

    public boolean isPlaybackActive() {
        // True only when the fragment implements Source and its playlist state is non-null and
        // marked retained.
        if (fragment != null && fragment instanceof Source) {
            PlaybackSelection playbackSelection = ((Source) fragment).getPlaylistState();
            return playbackSelection != null && playbackSelection.retained;
        }
        return false;
    }

    public void release(boolean force) {
        // Teardown order: reset the playlist state, let the owning manager release its player,
        // then clear the fields so isPlaybackActive() reports false afterwards.
        if (fragment == null) return;
        if (!force && isPlaybackActive()) return;
        // A destroyed or missing FragmentManager returns early, and every field keeps its value.
        if (!isManagerAlive()) return;
        if (fragment instanceof Source) ((Source) fragment).resetPlaylistState();
        switch (playerType) {
            case 0:
                ListPlayerManager.getInstance().onFragmentManagerDestroy(fragmentManager);
                break;
            case 1:
                MiniPlayerManager.getInstance().releaseIfManager(fragmentManager);
                break;
        }
        playerType = -1;
        fragment = null;
        fragmentManager = null;
        if (container != null) container.setId(0);
        container = null;
    }

    private boolean isManagerAlive() {
        return fragmentManager != null && !fragmentManager.isDestroyed();
    }

    public boolean isPlayingId(long id) {
        return fragment != null && fragment.isAdded() && fragment instanceof SeekableSource &&
                ((SeekableSource) fragment).isSameVideo(id);
    }

    public boolean isContainerView(View container) {
        boolean isContainer = false;
        if (container != null) {
            if (container == this.container) {
                isContainer = true;
            } else {
                // Also matches when the passed view is an ancestor, such as a row root, whose
                // child tagged "view_auto_play_container" is the held container.
                if (this.container != null && container.findViewWithTag("view_auto_play_container") == this.container) {
                    isContainer = true;
                }
            }
        }
        return isContainer;
    }

    public boolean isAutoPlayEnabled() {
        return fragment instanceof AdFragmentControl && ((AdFragmentControl) fragment).isPlaying();
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (fragment != null) fragment.setUserVisibleHint(isVisibleToUser);
    }

    public void dispatchHiddenChanged(boolean hidden) {
        if (fragment != null) fragment.onHiddenChanged(hidden);
    }

    /**
     * Callers (DramaCardBinder, VideoClipCardPresenter) call this for an attached player that is
     * not playing, so it resumes a paused one.
     */
    public void pause() {
        if (fragment instanceof AdFragmentControl) {
            ((AdFragmentControl) fragment).resumeIfPaused();
        }
    }

    /**
     * Callers call this when their page hides or a row can't play, so it pauses a player that is
     * not retained.
     */
    public void resume() {
        if (!isPlaybackActive()) {
            if (fragment instanceof AdFragmentControl) {
                ((AdFragmentControl) fragment).pauseIfPlaying();
            }
        }
    }

    public int getCurrentPosition() {
        return fragment instanceof AdFragmentControl ? ((InlinePlayerControl) fragment).getCurrentPosition() : -1;
    }

    public void clearPlayback() {
        if (fragment instanceof InlinePlayerControl) {
            ((InlinePlayerControl) fragment).clearPlayback();
        }
    }

    public void onFragmentShown(Fragment fragment) {
        // Calling onHostShown() with no fragment held passes null here; null equals null, but the
        // instanceof check below then fails, so nothing happens.
        if (fragment == this.fragment) {
            if (fragment instanceof AdFragmentControl) {
                // Only a player that is added and currently playing is saved and paused; the
                // Source save runs before the InlinePlayerControl pause.
                if (fragment.isAdded() && ((AdFragmentControl) fragment).isPlaying()) {
                    if (this.fragment instanceof Source) {
                        ((Source) this.fragment).saveAndPause();
                    }
                    if (this.fragment instanceof InlinePlayerControl) {
                        ((InlinePlayerControl) this.fragment).pausePlayer();
                    }
                }
            }
        }
    }

    public void onHostShown() {
        onFragmentShown(fragment);
    }

    private static AutoPlayFragmentHolder instance;

    private AutoPlayFragmentHolder() {
    }
}
