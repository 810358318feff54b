/*
 * Reads the display fields of a VideoCard for the shared card parser and builds the PlayerParams
 * that start autoplay. The Object overloads cast and delegate to typed getters, which turn absent
 * owners, stats, titles and descriptions into empty strings, zero or null. buildPlayerParams fills
 * the resolve params from the card and, where present, from its player info, season data, size and
 * stats.
 */
package app.player;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.base.BiliContext;
import com.bilibili.bplus.followingcard.api.entity.OriginalUser;
import com.bilibili.bplus.followingcard.api.entity.cardBean.VideoCard;
import com.bilibili.bplus.followingcard.helper.FollowingTextUtils;
import com.bilibili.bplus.followingcard.helper.PlayerJumpHelper;

import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;

/**
 * Adapts VideoCard to CardParser. Each Object overload casts, so passing anything but a
 * VideoCard throws ClassCastException.
 */
public class VideoCardDataProvider implements CardParser {

    @Override
    public long getPublishTime(@NonNull Object card) {
        return getCreateTime((VideoCard) card);
    }

    @Override
    public OriginalUser getOriginUser(@NonNull Object card) {
        return getOwner((VideoCard) card);
    }

    @Override
    public long getReplyCount(@NonNull Object card) {
        return getReplyCount((VideoCard) card);
    }

    @Override
    public String getAuthorName(@NonNull Object card) {
        return getOwnerName((VideoCard) card);
    }

    @Override
    public String getTitle(@NonNull Object card) {
        return getTitleOrDesc((VideoCard) card);
    }

    @Override
    public String getImageUrl(@NonNull Object card) {
        return getCoverUrl((VideoCard) card);
    }

    @Override
    public String getIntro(@NonNull Object card) {
        return getSummaryText((VideoCard) card);
    }


    /**
     * Null dynamic text becomes empty. Text over 233 characters is cut to 233 plus "...", so 300
     * characters yield 236, while exactly 233 stay whole.
     */
    public String getSummaryText(@NonNull VideoCard view) {
        String summary =FollowingTextUtils.nonNullString(view.dynamic);
        return summary.length() > 233 ? summary.substring(0, 233) + "..." : summary;
    }


    public String getCoverUrl(@NonNull VideoCard view) {
        return view.pic;
    }

    public String getTitleOrDesc(@NonNull VideoCard view) {
        // Falls back from title to desc to an empty string, treating null and empty alike.
        return !TextUtils.isEmpty(view.title) ? view.title : (!TextUtils.isEmpty(view.desc) ? view.desc : "");
    }

    public String getOwnerName(@NonNull VideoCard view) {
        // Empty when there is no owner; an owner with a null name still returns null.
        return view.owner != null ? view.owner.name : "";
    }

    public long getReplyCount(@NonNull VideoCard view) {
        return view.stat != null ? view.stat.reply : 0;
    }

    public OriginalUser getOwner(@NonNull VideoCard view) {
        // Builds a new OriginalUser on each call from mid, name and face, or returns null when
        // there is no owner.
        return view.owner != null ? new OriginalUser(view.owner.mid, view.owner.name, view.owner.face) : null;
    }

    public long getCreateTime(@NonNull VideoCard view) {
        return view.ctime;
    }

    /**
     * fromFollowing only chooses the jump source; both spmid keys receive the same trace value.
     */
    public PlayerParams buildPlayerParams(@NonNull VideoCard view, boolean fromFollowing) {
        PlayerParams params = PlayerParamsHelper3.createPlayerParams(BiliContext.getApplication());
        ParamsBundle paramsBundle = ParamsBundle.fromParams(params);
        paramsBundle.putSerializable("bundle_key_player_params_jump_from", PlayerJumpHelper.getJumpFrom(fromFollowing));
        paramsBundle.putSerializable("bundle_key_player_params_jump_spmid", PlayerJumpHelper.getTraceParam());
        paramsBundle.putSerializable("bundle_key_player_params_jump_from_spmid", PlayerJumpHelper.getTraceParam());
        ResolveResourceParams resolveResourceParams = params.videoParams.getResolveParams();
        resolveResourceParams.mAvid = view.aid;
        // Without playerInfo only the avid is set, so cid, the "flash_media_resource" string and
        // any season data stay unset.
        if (view.playerInfo != null) {
            resolveResourceParams.mCid = view.playerInfo.cid;
            resolveResourceParams.mExtraParams.set("flash_media_resource", view.playInfoString);
            // Only when isUgcTransformPgc holds are the episode, season, preview flag and season
            // type copied; the season id goes in as a string.
            if (view.isUgcTransformPgc()) {
                resolveResourceParams.mEpisodeId = view.episode_id;
                resolveResourceParams.mSeasonId = String.valueOf(view.pgc_season_id);
                resolveResourceParams.mIs6MinPreview = view.is6MinPreview();
                paramsBundle.putSerializable("bundle_key_season_type", view.sub_type);
            }
        }
        resolveResourceParams.mFromAutoPlay = 1;
        resolveResourceParams.mFrom = "vupload";
        resolveResourceParams.mFnVer = NetworkFlags.getDefaultFlags();
        resolveResourceParams.mFnVal = NetworkFlags.getNetworkFlags();

        // Multiplying by 1000L does the math in long, so 90 is stored as 90000 without int
        // overflow.
        params.extras.putLong("FOLLOWING_CARD_PLAYER_DURATION", view.duration * 1000L);

        // Size and stat extras are written only when those objects exist; otherwise the keys stay
        // absent.
        if (view.dimension != null) {
            params.extras.putInt("FOLLOWING_CARD_PLAYER_WIDTH_KEY", view.dimension.width);
            params.extras.putInt("FOLLOWING_CARD_PLAYER_HEIGHT_KEY", view.dimension.height);
        }
        if (view.stat != null) {
            params.extras.putLong("FOLLOWING_CARD_PLAYER_DANMAKU_COUNT", view.stat.danmaku);
            params.extras.putLong("FOLLOWING_CARD_PLAYER_VIEW_COUNT", view.stat.view);
        }
        return params;
    }

}
