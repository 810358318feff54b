/*
 * Builds the player fragment for an ad card. The fragment shares the provider's params and gets an
 * AdPlayerDelegate when an activity exists. It also sees every player event before the caller's
 * listener does.
 */
package app.player;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.bilibili.adcommon.basic.model.VideoBean;

import tv.danmaku.videoplayer.core.common.AudioFocusManager;

public class CardPlayerProvider extends AbstractPlayerProvider {

    public CardPlayerProvider(@NonNull Activity activity, @Nullable VideoBean video) {
        super(activity, video);
    }

    @Override
    public Fragment createFragmentWithListener(@Nullable final PlayerEventListener2 listener) {
        final AdVideoFragment fragment = CardPlayerFragment.newInstance();
        fragment.setPlayerParams(playerParams);
        if (activity != null) {
            fragment.setDelegate(new AdPlayerDelegate(activity));
        }
        // Event 104 first sets the fragment's fullscreen request. Then every event, 104 included,
        // goes on to the listener if one was given.
        fragment.setEventListener((event, extras) -> {
            switch (event) {
                case 104: {
                    fragment.setFullscreenRequested(true);
                    break;
                }
            }
            if (listener != null) {
                listener.onEvent(event, extras);
            }
        });
        return fragment;
    }

    public static class CardPlayerFragment extends AdVideoFragment {
        public static CardPlayerFragment newInstance() {
            return new CardPlayerFragment();
        }

        @Override
        public boolean canRestoreState() {
            return super.canRestoreState();
        }

        @Override
        public void onResume() {
            // Switches the audio focus listener to the list player's before super.onResume runs.
            // The feed and page fragments do this after super.onResume and also request focus.
            AudioFocusManager.getInstance().setListener(
                    ListPlayerManager.getInstance().getAudioFocusListener(), true);
            super.onResume();
        }
    }
}
