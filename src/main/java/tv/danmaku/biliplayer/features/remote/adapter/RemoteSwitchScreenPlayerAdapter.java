/*
 * Lets the remote vertical controller toggle and query orientation through this adapter by
 * attaching a callback whenever such a controller becomes active, then defers to the demand
 * switch-screen adapter.
 */
package tv.danmaku.biliplayer.features.remote.adapter;

import android.support.annotation.NonNull;

import app.player.PlayerContext2;
import app.player.OverlayController;
import app.player.RemoteVerticalController;

import tv.danmaku.biliplayer.features.verticalplayer.DemandSwitchScreenPlayerAdapter;

public class RemoteSwitchScreenPlayerAdapter extends DemandSwitchScreenPlayerAdapter {

    public RemoteSwitchScreenPlayerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    /**
     * Attached only to remote vertical controllers; toggling calls toggleLandPort(true, true), and
     * any nonzero video orientation counts as landscape.
     */
    private RemoteVerticalController.OrientationActionCallback mToggleOrientationActionCallback = new RemoteVerticalController.OrientationActionCallback() {
        @Override
        public void toggleOrientation() {
            toggleLandPort(true, true);
        }

        @Override
        public boolean isLandscape() {
            return (getVideoOrientation() != 0);
        }
    };

    @Override
    public void onMediaControllerChanged(OverlayController oldController, OverlayController newController) {
        // The callback is attached before super runs, so it is already in place while the parent
        // handles the change.
        if (newController instanceof RemoteVerticalController) {
            ((RemoteVerticalController) newController).setOrientationCallback(mToggleOrientationActionCallback);
        }
        super.onMediaControllerChanged(oldController, newController);
    }
}
