package app.player;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.bilibili.base.BiliContext;
import com.bilibili.norraria.listplayer.video.player.AbstractEndController;
import com.bilibili.norraria.listplayer.video.player.InlinePlayerPresenter;

import tv.danmaku.biliplayer.basic.adapter.PlayerDelegateHolder;
import tv.danmaku.biliplayer.basic.context.PlayerParams;

/**
 * Builds the inline player fragment of a following card's clip, played through the given clip
 * player, and maps its player events onto PlayerCallback calls.
 */
public class PlayerFragmentProvider implements AdFragmentFactory {
    private final PlayerParams playerParams;
    private final PlayerDelegateHolder.Delegate delegate;
    private final PlayerCallback callback;

    public PlayerFragmentProvider(PlayerParams playerParams, PlayerDelegateHolder.Delegate delegate, PlayerCallback callback) {
        this.playerParams = playerParams;
        this.delegate = delegate;
        this.callback = callback;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public Fragment createFragment(final IndexListener indexListener) {
        final ClipFragment fragment = new ClipFragment();
        fragment.delegate = delegate;
        fragment.setPlayerParams(playerParams);
        fragment.setEventListener((event, extra) -> {
            switch (event) {
                // the first frame is shown
                case 1033:
                    callback.onVideoStart();
                    break;
                // a click on the player, with the play position
                case 102:
                    callback.onVideoClick((Integer) extra[0]);
                    break;
                // the end view's repost
                case 24:
                    callback.onShare();
                    break;
                // the end view's replay
                case 25:
                    fragment.resumeIfPaused();
                    callback.onReplay();
                    break;
                // the clip ended, with its duration
                case 27:
                    callback.onPlayDuration((Integer) extra[0]);
                    break;
                case 209:
                    PlayerHelper.initialize(BiliContext.getApplication());
                    break;
                default:
                    break;
            }
            if (indexListener != null) {
                indexListener.onIndexChanged(event);
            }
        });
        return fragment;
    }

    @Override
    public Fragment createFragmentWithListener(@Nullable PlayerEventListener2 listener) {
        return FragmentFactory.createFragmentFromItem(this, listener);
    }

    public interface PlayerCallback {
        void onVideoStart();

        void onVideoClick(int clickPart);

        void onShare();

        void onReplay();

        void onPlayDuration(long leftTime);
    }

    /**
     * The card's clip player fragment; one that the system recreates plays through a new card
     * clip player.
     */
    public static class ClipFragment extends PlayerFragment {
        PlayerDelegateHolder.Delegate delegate;

        @Override
        protected AbstractEndController createPlayer() {
            return new InlinePlayerPresenter(getActivity(), true, delegate != null ? delegate : new AspectRatioAware(getActivity()));
        }
    }
}
