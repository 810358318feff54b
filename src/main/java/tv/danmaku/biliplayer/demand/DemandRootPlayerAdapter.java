/*
 * Root on-demand adapter that sets the initial screen mode and applies the saved playback speed on
 * each prepare. It also reacts to event-bus requests for login, resume control, playback speed and
 * context sharing. Screen-mode changes, controller show and hide, and controller swaps are passed
 * on as numbered extra events through feedExtraEvent. A speed chosen through the speed event is
 * written back into the params bundle, so the next onPrepared applies it again.
 */
package tv.danmaku.biliplayer.demand;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import app.player.EventHub;
import app.player.OverlayController;
import app.player.PlayerContext2;
import com.bilibili.lib.router.Router;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.features.options.PlayerOptionsPanelHolder;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class DemandRootPlayerAdapter extends PlayerAdapter implements EventHub.EventListener {
    private static final String TAG = "DemandRootPlayerAdapter";

    public DemandRootPlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        registerEvent(this, "DemandPlayerEventRequestLogin",
                "DemandPlayerEventRequestPlaybackSpeed",
                "BasePlayerEventPlayPauseToggle",
                "DemandPlayerEventDisableResume",
                "BasePlayerEventOnVideoUpdate",
                "BasePlayerEventPlayerContextSharingStateChanged");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A mode is picked only when none is set yet: VERTICAL_THUMB when the vertical-player
        // preference is on, otherwise LANDSCAPE.
        if (mPlayerController != null && mPlayerController.getScreenMode() == null) {
            updatePlayerScreenMode(isEnableVerticalPlayer() ? PlayerScreenMode.VERTICAL_THUMB : PlayerScreenMode.LANDSCAPE);
        }
    }

    @Override
    public void onPlayerScreenModeChanged(PlayerScreenMode oldMode, PlayerScreenMode newMode) {
        feedExtraEvent(1029, newMode);
    }

    @Override
    public void onMediaControllersShow() {
        feedExtraEvent(1025);
    }

    @Override
    public void onMediaControllersHide() {
        feedExtraEvent(1026);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // The third entry of speedValues is the default when the bundle holds no saved speed.
        float s = PlayerOptionsPanelHolder.speedValues[2];
        ParamsBundle bundle = ParamsBundle.fromParams(getPlayerParams());
        float speed = (Float) bundle.getValue("bundle_key_playback_speed", (Object) Float.valueOf(s));
        if (mPlayerController != null) {
            mPlayerController.invokePlayerOption("SetPlaybackSpeed", new Object[]{speed});
        }
    }

    @Override
    public void onEvent(String eventId, Object... args) {
        // The activity jump is announced first, and the request code is 1024 unless the first
        // argument is an Integer. Vertical playback opens the login route with that code. Every
        // other mode passes 200 and the code to the adapter factory.
        if ("DemandPlayerEventRequestLogin".equals(eventId)) {
            postEvent("BasePlayerEventOnActivityJump");
            int sort = 1024;
            if (args != null && args.length > 0 && args[0] instanceof Integer) {
                sort = (Integer) args[0];
            }
            if (isVerticalPlaying()) {
                Router.getGlobal().withContext(getActivity()).withRequestCode(sort).open("activity://main/login/");
            } else {
                mPlayerController.getAdapterFactory().setSize(200, sort);
            }
        } else if ("DemandPlayerEventDisableResume".equals(eventId)) {
            // A Boolean first argument is passed straight to setFirstStarted.
            if (args != null && args.length >= 1 && args[0] instanceof Boolean) {
                mPlayerController.setFirstStarted(((boolean) args[0]));
            }
        } else if ("DemandPlayerEventRequestPlaybackSpeed".equals(eventId)) {
            if (args != null && args.length >= 1 && args[0] instanceof Float) {
                float speed = (float) args[0];
                // Applied only when the controller reports the speed option as available. The
                // speed is then set on the player, saved in the bundle for later prepares, and
                // stored on the controller.
                if (mPlayerController != null && mPlayerController.getOrDefault("PlaybackSpeedAvailable", false)) {
                    mPlayerController.invokePlayerOption("SetPlaybackSpeed", new Object[]{speed});
                    ParamsBundle pb = ParamsBundle.fromParams(getPlayerParams());
                    pb.putSerializable("bundle_key_playback_speed", Float.valueOf(speed));
                    mPlayerController.setPlaybackSpeed(speed);
                }
            }
        } else if ("BasePlayerEventPlayerContextSharingStateChanged".equals(eventId)) {
            // Boolean.TRUE.equals also copes with a null argument, and only TRUE clears the
            // first-started state.
            if (args != null && args.length >= 1 && (Boolean.TRUE.equals(args[0]))) {
                mPlayerController.setFirstStarted(false);
            }
        }
    }

    private boolean isEnableVerticalPlayer() {
        ParamsBundle bundle = ParamsBundle.fromParams(getPlayerParams());
        // Defaults to false when the preference is absent.
        return (Boolean) bundle.getValue("pref_key_player_enable_vertical_player", (Object) Boolean.valueOf(false));
    }


    @Override
    public void onMediaControllerChanged(OverlayController oldCtr, OverlayController newCtr) {
        // Passes a null view when the new controller is null, together with the current screen
        // mode.
        feedExtraEvent(1027,
                newCtr == null ? null : newCtr.getView(),
                getCurrentScreenMode());
    }
}
