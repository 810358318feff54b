package tv.danmaku.bili.ui.video.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.lib.account.model.VipExtraUserInfo;

import java.util.List;

/**
 * A video's detail as the view API returns it: the video, its pages and, for a bangumi episode, its
 * season.
 */
@Keep
public class BiliVideoDetail {
    @JSONField(name = "aid")
    public long mAvid;
    @JSONField(name = "title")
    public String mTitle;
    @JSONField(name = "pic")
    public String mCover;
    @JSONField(name = "pages")
    public List<Page> mPageList;
    @JSONField(name = "season")
    public BangumiInfo mBangumiInfo;
    @JSONField(name = "stat")
    public Stat mStat;
    @JSONField(name = "owner")
    public Owner mOwner;
    @JSONField(name = "req_user")
    public RequestUser mRequestUser;
    @JSONField(name = "owner_ext")
    public OwnerExt ownerExt;
    @JSONField(name = "staff")
    public List<Staff> staffs;
    @JSONField(name = "relates")
    public List<BiliVideoDetail> mRelatedList;
    /** 1 when the related list may play on by itself after the video. */
    @JSONField(name = "show_autonext")
    public int mCanShowRelatedVideoAutoNext;
    @JSONField(name = "config")
    public Config mConfig;
    @JSONField(name = "rights")
    public Rights mRights;
    /** Set for a paid video. */
    @JSONField(name = "ugc_pay_info")
    public UgcPayInfo ugcPayInfo;
    @JSONField(name = "ugc_season")
    public UgcSeason ugcSeason;
    /** 1 for an interactive video (its story branches). */
    @JSONField(name = "interaction")
    public int interaction;

    public boolean isInteraction() {
        return interaction == 1;
    }

    /** Keeps the viewer's favourite state of the video. */
    public void setFavoriteStatus(boolean favorite) {
        if (mRequestUser == null) {
            mRequestUser = new RequestUser();
        }
        mRequestUser.mFavorite = favorite;
    }

    /** The season id of a bangumi episode, 0 for a plain video or an id that is not a number. */
    public long getSeasonIdLong() {
        if (mBangumiInfo == null || mBangumiInfo.mSeasonId == null) {
            return 0;
        }
        try {
            return Long.parseLong(mBangumiInfo.mSeasonId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Keep
    public static class Page {
        @JSONField(name = "cid")
        public long mCid;
        @JSONField(name = "page")
        public int mPage;
        @JSONField(name = "part")
        public String mTitle;
        @JSONField(name = "from")
        public String mFrom;
        @JSONField(name = "vid")
        public String mVid;
        @JSONField(name = "rich_vid")
        public String mRawVid;
        @JSONField(name = "has_alias")
        public boolean mHasAlias;
        @JSONField(name = "tid")
        public int mTid;
        @JSONField(name = "link")
        public String mLink;
        @JSONField(name = "dimension")
        public Dimension mDimension;
        /** The page's song, when it has one. */
        @JSONField(name = "audio")
        public Audio mAudio;
        /** Set on the client from the play history, not sent by the server. */
        @JSONField(serialize = false, deserialize = false)
        public boolean mAlreadyPlayed;
    }

    @Keep
    public static class Dimension {
        public int width;
        public int height;
        public int rotate;
    }

    @Keep
    public static class BangumiInfo {
        @JSONField(name = "season_id")
        public String mSeasonId;
        /** 1 when the video leads to the bangumi page. */
        @JSONField(name = "is_jump")
        public int isJump;
    }

    @Keep
    public static class Audio {
    }

    @Keep
    public static class Config {
        /** Seconds before the next related video plays on. */
        @JSONField(name = "autoplay_countdown")
        public int mAutoCountDown;
        @JSONField(name = "autoplay_desc")
        public String mAutoDesc;
    }

    @Keep
    public static class Rights {
        /** The paid video plays a preview only. */
        @JSONField(name = "is_preview")
        public boolean isPreview;
    }

    @Keep
    public static class UgcPayInfo {
        /** Price in hundredths. */
        public long price;
        public boolean paid;
    }

    @Keep
    public static class UgcSeason {
        public long id;
        @JSONField(name = "ep_count")
        public int episodeCount;
    }

    @Keep
    public static class Stat {
        @JSONField(name = "view")
        public String mPlays;
        @JSONField(name = "danmaku")
        public String mDanmakus;
        @JSONField(name = "reply")
        public String mComments;
        @JSONField(name = "like")
        public int mLikes;
        @JSONField(name = "dislike")
        public int mDislikes;
        @JSONField(name = "coin")
        public int mCoins;
        @JSONField(name = "favorite")
        public int mFavorites;
        @JSONField(name = "share")
        public int mShares;
    }

    @Keep
    public static class Owner {
        public long mid;
        public String name;
        public String face;
    }

    /** What the signed-in viewer has done to the video. */
    @Keep
    public static class RequestUser {
        /** -999 when the viewer does not follow the owner. */
        @JSONField(name = "attention")
        public int mAttention;
        @JSONField(name = "like")
        public int mLike;
        @JSONField(name = "dislike")
        public int mDislike;
        @JSONField(name = "favorite")
        public boolean mFavorite;
        /** 1 once the viewer has given coins. */
        public int coin;
    }

    @Keep
    public static class Tag {
        @JSONField(name = "tag_id")
        public long id;
        @JSONField(name = "tag_name")
        public String name;
        @JSONField(name = "likes")
        public int likeNum;
        @JSONField(name = "hates")
        public int hateNum;
        @JSONField(name = "liked")
        public boolean hasLike;
        @JSONField(name = "hated")
        public boolean hasHate;
        @JSONField(name = "reported")
        public boolean hasReport;
        @JSONField(name = "is_activity")
        public int isActivity;
    }

    @Keep
    public static class OfficialVerify {
        public String type;
    }

    @Keep
    public static class Staff {
        public String mid;
        public String title;
        public String name;
        public String face;
        /** 1 when the viewer follows this staff member. */
        public int attention;
        @JSONField(name = "official_verify")
        public OfficialVerify officialVerify;
        @JSONField(name = "vip")
        public VipExtraUserInfo vipInfo;
    }

    @Keep
    public static class Episode {
        public long id;
        public long aid;
        public long cid;
        public String title;
        @JSONField(name = "cover")
        public String coverUrl;
        @JSONField(name = "cover_right_text")
        public String coverRightText;
        @JSONField(name = "from")
        public String srcFrom;
        @JSONField(name = "page")
        public int pageIndex;
        public Dimension dimension;
        public Stat stat;
    }
}
