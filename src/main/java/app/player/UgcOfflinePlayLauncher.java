/*
 * Plays offline UGC video inside the calling activity. It puts a DemandPlayerFragment, driven by
 * FullDemandPlayerDelegate, into the activity's video container instead of starting a new
 * activity. The setters return this for chaining.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import tv.danmaku.bili.AppResources;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.demand.DemandPlayerFragment;
import tv.danmaku.bili.ui.video.api.BiliVideoDetail;

public class UgcOfflinePlayLauncher extends VideoDetailParamsProvider {
    public UgcOfflinePlayLauncher setVideoDetail(@NonNull BiliVideoDetail videoDetail) {
        this.videoDetail = videoDetail;

        return this;
    }

    public UgcOfflinePlayLauncher pageMetaMap(@NonNull BiliVideoDetail.Page page) {
        this.currentPage = page;

        return this;
    }

    public UgcOfflinePlayLauncher setContext2(Context context) {
        this.context = context;

        return this;
    }

    public void play(PlaybackSelection playbackSelection) {
        // Silently does nothing unless the context is a FragmentActivity, since the fragment
        // manager comes from it.
        if (!(this.context instanceof FragmentActivity)) return;

        // Without a selection or its params, the previously held params stay, and no spmid is
        // added.
        if (playbackSelection != null && playbackSelection.params != null) {
            this.params = playbackSelection.params;
            ParamsBundle bundle = ParamsBundle.fromParams(this.params);
            bundle.putSerializable("bundle_key_player_params_jump_spmid", "main.ugc-video-detail.0.0");
        }


        FragmentActivity activity = (FragmentActivity) this.context;
        playerFragment = new DemandPlayerFragment();
        playerFragment.setAdapterCallback(new FullDemandPlayerDelegate(activity));
        playerFragment.setPlayerData(playbackSelection);
        // commitNow runs the replace synchronously, so the fragment is in place before the
        // listener is attached; it replaces any fragment already in videoview_container.
        activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(AppResources.AnimationResources.br_fade_in, 0)
                .replace(AppResources.AppId.videoview_container, playerFragment, "player.fragment")
                .commitNowAllowingStateLoss();

        if (playerListener != null) {
            playerFragment.setEventListener(playerListener);
        }

    }
}
