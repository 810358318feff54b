package app.player;

import java.util.ArrayList;

import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.basic.context.VideoViewParams;
import tv.danmaku.biliplayer.context.base.DanmakuParams;

/**
 * Player params of a clip: its play URL (the resolver plays the vid as a URL), the URLs to fall
 * back on, and the clip's id, title, cover, autoplay type and jump-from source for its adapters.
 */
public class PlayerParamsFactory4 {

    public static PlayerParams createPlayerParams(long videoId, String title, String cover, String url,
                                                  ArrayList<String> backupUrls, int autoplay, int jumpFrom) {
        PlayerParams params = new PlayerParams(new VideoViewParams(), new DanmakuParams());
        ResolveResourceParams resolveParams = params.videoParams.getResolveParams();
        resolveParams.mFrom = "clip";
        resolveParams.mVid = url;
        ArrayList<String> urls = new ArrayList<>();
        urls.add(url);
        if (backupUrls != null) {
            urls.addAll(backupUrls);
        }
        params.extras.putStringArrayList("bundle_key_player_params_clip_total_play_url", urls);
        ParamsBundle bundle = ParamsBundle.fromParams(params);
        bundle.putSerializable("bundle_key_player_params_clip_video_id", videoId);
        bundle.putSerializable("bundle_key_player_params_clip_video_title", title);
        bundle.putSerializable("bundle_key_player_params_clip_video_cover", cover);
        bundle.putSerializable("bundle_key_player_params_clip_video_autoplay", autoplay);
        bundle.putSerializable("bundle_key_player_params_jump_from", jumpFrom);
        return params;
    }

    /**
     * The clip's params as {@link #createPlayerParams} makes them, with whether the player goes on
     * to the next clip when this one ends.
     */
    public static PlayerParams createPlayerParamsWithFlag(long videoId, String title, String cover, String url,
                                                          ArrayList<String> backupUrls, int autoplay, int jumpFrom,
                                                          boolean playNext) {
        PlayerParams params = createPlayerParams(videoId, title, cover, url, backupUrls, autoplay, jumpFrom);
        ParamsBundle.fromParams(params).putSerializable("bundle_key_player_params_clip_video_play_next", playNext);
        return params;
    }

    /** The clip's params as {@link #createPlayerParams} makes them, with the clip's size in KB. */
    public static PlayerParams createPlayerParamsWithDuration(long videoId, String title, String cover, String url,
                                                              ArrayList<String> backupUrls, int autoplay, int jumpFrom,
                                                              long sizeKb) {
        PlayerParams params = createPlayerParams(videoId, title, cover, url, backupUrls, autoplay, jumpFrom);
        ParamsBundle.fromParams(params).putSerializable("bundle_key_player_params_clip_video_size", sizeKb);
        return params;
    }
}
