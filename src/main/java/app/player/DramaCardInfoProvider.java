/*
 * Maps drama card fields onto the generic card parser and builds player parameters for inline
 * playback. The typed methods do the work, with null guards that fall back to empty text or 0.
 * buildPlayerParams copies ids, season data, the raw player_info string, duration, size and counts
 * into a fresh PlayerParams.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.base.BiliContext;
import com.bilibili.bplus.followingcard.api.entity.OriginalUser;
import com.bilibili.bplus.followingcard.api.entity.cardBean.NewDramaCard;
import com.bilibili.bplus.followingcard.helper.PlayerJumpHelper;

import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;

/**
 * Adapts NewDramaCard to CardParser. Each Object overload casts and delegates, so other item
 * types throw ClassCastException.
 */
public class DramaCardInfoProvider implements CardParser {
    /**
     * Used for the localised title and tag text. buildPlayerParams uses the application context
     * instead.
     */
    private Context context;

    @Override
    public long getPublishTime(@NonNull Object item) {
        // The publish time comes from getFallbackId, which returns 0 for every card.
        return getFallbackId((NewDramaCard) item);
    }

    @Override
    public OriginalUser getOriginUser(@NonNull Object item) {
        return getUser((NewDramaCard) item);
    }

    @Override
    public long getReplyCount(@NonNull Object item) {
        return getReplyCount((NewDramaCard) item);
    }

    @Override
    public String getAuthorName(@NonNull Object item) {
        return getSeasonTitle((NewDramaCard) item);
    }

    @Override
    public String getTitle(@NonNull Object item) {
        return getCardTitle((NewDramaCard) item);
    }

    @Override
    public String getImageUrl(@NonNull Object item) {
        return getCover((NewDramaCard) item);
    }

    @Nullable
    @Override
    public String getIntro(@NonNull Object item) {
        // The intro comes from resolveCover, which returns null.
        return resolveCover((NewDramaCard) item);
    }

    public DramaCardInfoProvider(Context context) {
        this.context = context;
    }

    @Nullable
    public String resolveCover(@NonNull NewDramaCard item) {
        return null;
    }

    public String getCover(@NonNull NewDramaCard dynamicInfo) {
        return dynamicInfo.cover;
    }

    public String getCardTitle(@NonNull NewDramaCard dynamicInfo) {
        return dynamicInfo.getCardTitle(context);
    }

    public String getSeasonTitle(@NonNull NewDramaCard dynamicInfo) {
        return dynamicInfo.seasonInfo != null ? dynamicInfo.seasonInfo.title : "";
    }

    public long getReplyCount(@NonNull NewDramaCard dynamicInfo) {
        // Returns 0 when stat is missing.
        return dynamicInfo.stat == null ? 0 : dynamicInfo.stat.reply;
    }

    public OriginalUser getUser(@NonNull NewDramaCard dynamicInfo) {
        String name = dynamicInfo.seasonInfo != null ? dynamicInfo.seasonInfo.title : "";
        // The user has id -1, the season title or empty text as its name, the card's tag string
        // and an empty last field. isPureName is then set on it.
        OriginalUser user = new OriginalUser(-1L, name, dynamicInfo.getTagString(context), "");
        user.isPureName = true;
        return user;
    }

    public long getFallbackId(@NonNull NewDramaCard dynamicInfo) {
        return 0;
    }

    public PlayerParams buildPlayerParams(Context context, @NonNull NewDramaCard dynamicInfo, boolean autoPlay) {
        // Starts from default params built on the application context, then fills in the resolve
        // params and extras.
        PlayerParams params = PlayerParamsHelper3.createPlayerParams(BiliContext.getApplication());
        ParamsBundle bundle = ParamsBundle.fromParams(params);
        bundle.getValue("bundle_key_player_params_jump_from", PlayerJumpHelper.getJumpFrom(autoPlay));
        bundle.getValue("bundle_key_player_params_jump_spmid", PlayerJumpHelper.getTraceParam());
        bundle.getValue("bundle_key_player_params_jump_from_spmid", PlayerJumpHelper.getTraceParam());
        ResolveResourceParams resolveParams = params.videoParams.getResolveParams();
        // The aid and the auto-play flag are always set. The cid and the raw player_info string
        // are set only when playerInfo exists.
        resolveParams.mAvid = dynamicInfo.aid;
        resolveParams.mFromAutoPlay = 1;

        if (dynamicInfo.playerInfo != null) {
            resolveParams.mCid = dynamicInfo.playerInfo.cid;
            resolveParams.mExtraParams.set("flash_media_resource", dynamicInfo.playInfoString);
            resolveParams.mFromAutoPlay = 1;
        }
        if (dynamicInfo.seasonInfo != null) {
            // The episode id, season id and season type require season info. seasonId is passed as
            // a string.
            resolveParams.mEpisodeId = dynamicInfo.episodeId;
            resolveParams.mSeasonId = String.valueOf(dynamicInfo.seasonInfo.seasonId);
            bundle.getValue("bundle_key_season_type", dynamicInfo.seasonInfo.type);
        }
        // The preview flag, source name and network flags are set on every call.
        resolveParams.mIs6MinPreview = dynamicInfo.is6MinPreview();
        resolveParams.mFrom = "bangumi";
        resolveParams.mFnVer = NetworkFlags.getDefaultFlags();
        resolveParams.mFnVal = NetworkFlags.getNetworkFlags();
        // duration is multiplied by 1000 as a long, so 90 becomes 90000.
        params.extras.putLong("FOLLOWING_CARD_PLAYER_DURATION", dynamicInfo.duration * 1000L);
        // Width, height, danmaku and view counts are added only when dimension or stat exists, so
        // these keys may be absent.
        if (dynamicInfo.dimension != null) {
            params.extras.putInt("FOLLOWING_CARD_PLAYER_WIDTH_KEY", dynamicInfo.dimension.width);
            params.extras.putInt("FOLLOWING_CARD_PLAYER_HEIGHT_KEY", dynamicInfo.dimension.height);
        }
        if (dynamicInfo.stat != null) {
            params.extras.putLong("FOLLOWING_CARD_PLAYER_DANMAKU_COUNT", dynamicInfo.stat.danmaku);
            params.extras.putLong("FOLLOWING_CARD_PLAYER_VIEW_COUNT", dynamicInfo.stat.play);
        }
        return params;
    }
}
