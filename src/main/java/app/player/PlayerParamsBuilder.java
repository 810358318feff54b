/*
 * Collects video identifiers and launch details through chained setters and turns them into a new
 * PlayerParams on each build. Cover, jump source, start time and both spmid values go into the
 * params bundle, under the keys PlayerFragment reads back for start time and jump source. Ids, the
 * auto-play mode and network flags go into the resolve parameters. The isBangumi result picks the
 * source tag and decides whether season type is stored. A preload URL can add a flash media
 * resource.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.base.AppHolder;

import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;

public class PlayerParamsBuilder {
    private long avid;
    private long cid;
    /**
     * -1 is the episode id sent when setEpisodeId is never called.
     */
    private long episodeId = -1L;
    private long seasonId;
    private int seasonType;
    private int jumpFrom;
    @Nullable
    private String cover;
    @Nullable
    private String preloadUrl;
    private long startTime;
    private int autoPlay;
    /**
     * Both spmid fields start as "default-value" and are sent that way unless a setter overrides
     * them.
     */
    private String spmid = "default-value";
    private String fromSpmid = "default-value";

    /**
     * Each call builds new params from the current fields, so the builder can be reused, and later
     * setter calls do not change params already built.
     */
    public PlayerParams build() {
        PlayerParams params = PlayerParamsHelper3.createPlayerParams(AppHolder.getApplication());
        ParamsBundle bundle = ParamsBundle.fromParams(params);

        bundle.putSerializable("bundle_key_player_params_cover", cover);
        bundle.putSerializable("bundle_key_player_params_jump_from", jumpFrom);
        // Autoboxed to a Long, which is the type PlayerFragment.onCreate casts inline_start_time
        // to.
        bundle.putSerializable("inline_start_time", startTime);
        bundle.putSerializable("bundle_key_player_params_jump_spmid", spmid);
        bundle.putSerializable("bundle_key_player_params_jump_from_spmid", fromSpmid);

        ResolveResourceParams resolveParams = params.videoParams.getResolveParams();
        resolveParams.mAvid = avid;
        resolveParams.mCid = cid;
        resolveParams.mEpisodeId = episodeId;
        // Only positive ids are sent: seasonId 42 becomes "42", while 0 or a negative id becomes
        // an empty string.
        resolveParams.mSeasonId = seasonId > 0 ? String.valueOf(seasonId) : "";

        resolveParams.mFromAutoPlay = autoPlay;
        // isBangumi is called after this build's ids are set; season type reaches the bundle only
        // in this branch.
        if (resolveParams.isBangumi()) {
            resolveParams.mFrom = "bangumi";
            resolveParams.mIs6MinPreview = true;
            bundle.putSerializable("bundle_key_season_type", seasonType);
        } else {
            resolveParams.mFrom = "vupload";
        }

        resolveParams.mFnVer = NetworkFlags.getDefaultFlags();
        resolveParams.mFnVal = NetworkFlags.getNetworkFlags();

        // getQueryParameter already decodes the value once and Uri.decode decodes it again, so a
        // raw query value a%252Fb is stored as a/b. A missing or empty parameter adds nothing.
        if (!TextUtils.isEmpty(preloadUrl)) {
            final Uri uri = Uri.parse(preloadUrl);
            final String pParam = uri.getQueryParameter("player_preload");
            if (!TextUtils.isEmpty(pParam)) {
                resolveParams.mExtraParams.set("flash_media_resource", Uri.decode(pParam));
                resolveParams.mExtraParams.set("is_flash_media_resource", true);
            }
        }
        return params;
    }

    public PlayerParamsBuilder setAvid(long avid) {
        this.avid = avid;
        return this;
    }

    public PlayerParamsBuilder setCid(long cid) {
        this.cid = cid;
        return this;
    }

    public PlayerParamsBuilder setEpisodeId(long episodeId) {
        this.episodeId = episodeId;
        return this;
    }

    public PlayerParamsBuilder setSeasonId(long id) {
        this.seasonId = id;
        return this;
    }

    public PlayerParamsBuilder setSeasonType(int seasonType) {
        this.seasonType = seasonType;
        return this;
    }

    public PlayerParamsBuilder setJumpFrom(int from) {
        this.jumpFrom = from;
        return this;
    }

    public PlayerParamsBuilder setCover(@Nullable String cover) {
        this.cover = cover;
        return this;
    }

    public PlayerParamsBuilder setPreloadUrl(@Nullable String preloadUrl) {
        this.preloadUrl = preloadUrl;
        return this;
    }

    public PlayerParamsBuilder setStartTime(long milliSec) {
        this.startTime = milliSec;
        return this;
    }

    public PlayerParamsBuilder setSpmid(String spmid) {
        this.spmid = spmid;
        return this;
    }

    public PlayerParamsBuilder setFromSpmid(String fromSpmid) {
        this.fromSpmid = fromSpmid;
        return this;
    }

    public PlayerParamsBuilder setAutoPlay(boolean autoPlay) {
        // 2 marks an auto-played video, 0 a normal start
        this.autoPlay = autoPlay ? 2 : 0;
        return this;
    }
}
