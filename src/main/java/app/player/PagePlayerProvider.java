/*
 * Builds the player fragment for an ad page, with a PagePlayerDelegate when an activity exists.
 * Events go to the listener given to the constructor, not the one passed to
 * createFragmentWithListener. While resumed, the fragment holds audio focus through
 * AdVideoFocusManager's listener and gives it back on pause and on destroy. Saved state is never
 * restored.
 */
package app.player;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.bilibili.adcommon.basic.model.VideoBean;

import tv.danmaku.videoplayer.core.common.AudioFocusManager;

public class PagePlayerProvider extends AbstractPlayerProvider {

    private PlayerEventListener2 eventListener;

    public PagePlayerProvider(@Nullable Activity activity, @Nullable VideoBean video,
                       @Nullable PlayerEventListener2 listener) {
        super(activity, video);
        this.eventListener = listener;
    }

    @Override
    public Fragment createFragmentWithListener(@Nullable final PlayerEventListener2 listener) {
        final AdVideoFragment fragment = PagePlayerFragment.newInstance();
        fragment.setPlayerParams(playerParams);
        if (activity != null) {
            fragment.setDelegate(new PagePlayerDelegate(activity));
        }
        // Every fragment this provider creates gets the same listener, which may be null.
        fragment.setEventListener(eventListener);
        return fragment;
    }

    public static class PagePlayerFragment extends AdVideoFragment {
        public static PagePlayerFragment newInstance() {
            return new PagePlayerFragment();
        }

        @Override
        public boolean canRestoreState() {
            return false;
        }

        @Override
        public void onResume() {
            super.onResume();
            AudioFocusManager.getInstance().setListener(
                    AdVideoFocusManager.getInstance().getFocusListener(), true);
            // Requested after super.onResume and after the listener is registered, with the same
            // arguments as the feed fragment.
            AudioFocusManager.getInstance().requestAudioFocus(
                    AdVideoFocusManager.getInstance().getFocusListener(), 3, 1);
        }

        @Override
        public void onPause() {
            super.onPause();
            // Gives up focus with the same listener instance that requested it.
            AudioFocusManager.getInstance().abandonAudioFocus(AdVideoFocusManager.getInstance().getFocusListener());
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            AudioFocusManager.getInstance().abandonAudioFocus(AdVideoFocusManager.getInstance().getFocusListener());
        }
    }

}
