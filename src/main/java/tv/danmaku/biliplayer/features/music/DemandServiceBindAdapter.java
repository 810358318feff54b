/*
 * Picks the music notification provider for on-demand playback and wires a shared callback into
 * whichever controller is installed.
 */
package tv.danmaku.biliplayer.features.music;

import android.support.annotation.NonNull;

import app.player.OverlayController;
import app.player.PlayerContext2;

import tv.danmaku.biliplayer.context.controller.DemandLandscapeController;
import tv.danmaku.biliplayer.context.controller.PlayerControllerView;
import tv.danmaku.biliplayer.features.ugcseason.UgcSeasonPlaybackInfo;
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel;

public class DemandServiceBindAdapter extends ServiceBindAdapter {
    /**
     * Overrides nothing, so the interface's default behaviour applies. The same instance serves as
     * the recommend listener and the chapter provider.
     */
    private DemandLandscapeController.RecommendListener mBackgroundActionCallback =
            new DemandLandscapeController.RecommendListener() {
    };

    public DemandServiceBindAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    protected MusicNotificationProvider createMusicServiceCallback() {
        // When the view model reports expanded for this activity, it builds a
        // UgcSeasonPlaybackInfo that can request unbinding through notifyServiceUnbind; otherwise
        // the base provider is used.
        if (PlayerUgcVideoViewModel.isExpanded(getActivity())) {
            return new UgcSeasonPlaybackInfo(getActivity(), getPlayerParams(), this::notifyServiceUnbind);
        } else {
            return super.createMusicServiceCallback();
        }
    }

    @Override
    public void onMediaControllerChanged(OverlayController oldController, OverlayController newController) {
        super.onMediaControllerChanged(oldController, newController);
        // The landscape controller takes it as a recommend listener and PlayerControllerView takes
        // it as a chapter provider; any other controller gets nothing.
        if (newController instanceof DemandLandscapeController) {
            ((DemandLandscapeController)newController).setRecommendListener(mBackgroundActionCallback);
        } else if (newController instanceof PlayerControllerView) {
            ((PlayerControllerView) newController).setChapterProvider(mBackgroundActionCallback);
        }
    }
}
