/*
 * Decides what the player does when a video ends, following the interact mode stored in the video
 * params. It also applies a stored screen orientation when the activity is created. Completion
 * reaches handleCompleted from the play director's item-ended listener or, when no director was
 * obtained at attach time, from onCompletionCompleted. Show/hide-control events keep a flag that
 * is read when the controller may be pinned visible. A play-pause event with a true argument makes
 * the next completion be ignored once.
 */
package tv.danmaku.biliplayer.features.options;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;

import app.player.EventHub;
import app.player.PlayerContext2;
import app.player.VideoItem2;
import app.player.VideoPlayDirector;
import app.player.VideoPlaylist;

import com.bilibili.lib.media.resource.PlayIndex;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.ConfigReader;
import tv.danmaku.biliplayer.basic.context.PageSelector;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.features.helper.PlayerHelperKt;
import tv.danmaku.biliplayer.features.ugcseason.UgcSeasonUtils;

public final class PlayerActionPlayerAdapter extends PlayerAdapter implements EventHub.EventListener {
    private VideoPlayDirector.PlayDirectorListener mListener;
    /**
     * Holds the state from the last show/hide control event; only alwaysShowControllerIfNeed reads
     * it.
     */
    private boolean mShowControl;
    /**
     * One-shot skip: when true, the next handleCompleted call only resets it and does nothing
     * else.
     */
    private boolean mTempPlayPause;
    private VideoPlayDirector mVideosPlayDirector;

    public PlayerActionPlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
        this.mTempPlayPause = false;
        this.mShowControl = false;
        // Only item-ended is overridden; other director callbacks keep DefaultListener's
        // behaviour.
        this.mListener = new VideoPlayDirector.DefaultListener() {
            @Override
            public void onItemEnded(@NotNull VideoItem2 item, VideoPlaylist playlist) {
                PlayerActionPlayerAdapter.this.handleCompleted();
            }
        };
    }

    @Override
    public void onAttached() {
        super.onAttached();
        registerEvent(this, "DemandPlayerEventShowControl", "DemandPlayerEventHideControl", "DemandPlayerEventPlayPause");
        // Looked up at attach time; whether it is null decides which completion path runs.
        this.mVideosPlayDirector = this.mPlayerController.getDirector();
        if (this.mVideosPlayDirector != null) {
            this.mVideosPlayDirector.addListener(this.mListener);
        }
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        PageSelector pager = getPlayerParamsHolder();
        ConfigReader prefAccessor = getPrefAccessor();
        // A stored orientation of 0, which is also the default when the entry is absent, skips the
        // request.
        int targetOrientation = ((Integer) ParamsBundle.fromParams(getPlayerParams()).getValue("bundle_key_player_params_controller_player_orientation", Integer.valueOf(0))).intValue();
        if (prefAccessor != null && pager != null && pager.params != null && !isVerticalPlaying() && targetOrientation != 0) {
            // The orientation change is posted rather than applied directly. The activity is
            // re-read inside the runnable and skipped if it is null by then.
            post(new Runnable() {
                public void run() {
                    Activity activity = PlayerActionPlayerAdapter.this.getActivity();
                    if (activity != null) {
                        activity.setRequestedOrientation(targetOrientation);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (this.mVideosPlayDirector != null) {
            // Unregisters the listener added in onAttached, so the director stops calling back
            // into this adapter.
            this.mVideosPlayDirector.removeListener(this.mListener);
        }
    }

    @Override
    public void onEvent(String event, Object... args) {
        boolean z = true;
        if ("DemandPlayerEventShowControl".equals(event)) {
            this.mShowControl = true;
        } else if ("DemandPlayerEventHideControl".equals(event)) {
            this.mShowControl = false;
        } else if ("DemandPlayerEventPlayPause".equals(event)) {
            // Only a Boolean TRUE first argument arms the skip. Null, empty or any other value
            // clears it; for example, args {"true"} leaves it false.
            if (args == null || args.length <= 0 || !Boolean.TRUE.equals(args[0])) {
                z = false;
            }
            this.mTempPlayPause = z;
        }
    }

    @Override
    public void onCompletionCompleted() {
        super.onCompletionCompleted();
        // When a director is present, its onItemEnded listener already handles completion, so this
        // path runs only without one.
        if (this.mVideosPlayDirector == null) {
            handleCompleted();
        }
    }

    private void handleCompleted() {
        if (this.mTempPlayPause) {
            this.mTempPlayPause = false;
        } else if (!PlayerHelperKt.isAdPlaying(this)) {
            PlayerParams playerParams = getPlayerParams();
            // The condition reduces to params existing and reporting no video; in every other case
            // completion is ignored.
            if ((playerParams == null || !playerParams.hasVideo()) && playerParams != null) {
                switch (playerParams.videoParams.interactMode) {
                    case 0:
                        // Season episodes take priority over the director and the resolve-params
                        // list. Case 4 follows the same order with looping turned on.
                        if (UgcSeasonUtils.hasSeasonEpisodes(getActivity())) {
                            postEvent("DemandPlayerEventUgcSeasonPlayNext", new Object[0]);
                            return;
                        } else if (this.mVideosPlayDirector != null) {
                            this.mVideosPlayDirector.playNext(false);
                            return;
                        } else {
                            playNextResolveParams(false);
                            return;
                        }
                    case 1:
                        alwaysShowControllerIfNeed();
                        return;
                    case 2:
                        showBufferingView();
                        postEvent("BasePlayerEventResumeDanmaku", new Object[0]);
                        PlayIndex playIndex = getPlayerIndex();
                        PageSelector page = getPlayerParamsHolder();
                        // A valid page or an existing play index lets playback resume and hide the
                        // buffering view. Otherwise resources are resolved again from the context.
                        if ((page != null && page.valid) || playIndex != null) {
                            hideBufferingView();
                            resume();
                            return;
                        } else {
                            executeResolverTask(getContext(), null);
                            return;
                        }
                    case 3:
                        if (getActivity() != null) {
                            getActivity().finish();
                            return;
                        }
                        return;
                    case 4:
                        if (UgcSeasonUtils.hasSeasonEpisodes(getActivity())) {
                            postEvent("DemandPlayerEventUgcSeasonPlayNext", new Object[0]);
                            return;
                        } else if (this.mVideosPlayDirector != null) {
                            this.mVideosPlayDirector.playNext(true);
                            return;
                        } else {
                            playNextResolveParams(true);
                            return;
                        }
                    default:
                        return;
                }
            }
        }
    }

    private void playNextResolveParams(boolean loop) {
        // The controller advances and returns the new index. A missing array, or an index at or
        // past its length (e.g. 3 for three entries), means no next item, so the extra event is
        // fed and the controller may be pinned.
        int nextIndex = this.mPlayerController.switchToNextResource(loop);
        ResolveResourceParams[] resolveParamsArray = this.mPlayerController.getPlayerContext().params.videoParams.getResolveParamsArray();
        if (resolveParamsArray == null || nextIndex >= resolveParamsArray.length) {
            feedExtraEvent(1043);
            alwaysShowControllerIfNeed();
        }
    }

    private void alwaysShowControllerIfNeed() {
        // Pins the controllers only if the last show/hide event was a show.
        if (this.mShowControl) {
            showMediaControllersAlways();
        }
    }
}
