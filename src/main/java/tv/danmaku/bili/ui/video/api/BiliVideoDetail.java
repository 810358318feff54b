package tv.danmaku.bili.ui.video.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bilibili.comm.charge.api.ChargeRankResult;
import com.bilibili.lib.account.model.VipExtraUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A video's detail as the view API returns it: the video, its pages and, for a bangumi episode, its
 * season. It is parcelled as its JSON (the player's launch bundle carries it), so the getters that
 * only derive a value are left out of that JSON.
 */
@Keep
@JSONType(ignores = {"author", "avatar", "danmakus", "historyCid", "historyTime", "mid", "playableRelatedVideo",
        "originalVideo", "seasonIdLong"})
public class BiliVideoDetail implements Parcelable {
    @JSONField(name = "aid")
    public long mAvid;
    /** The first page's cid. */
    @JSONField(name = "cid")
    public long mCid;
    @JSONField(name = "tid")
    public int mTid;
    @JSONField(name = "title")
    public String mTitle;
    @JSONField(name = "desc")
    public String mDescription;
    /** When the video was published, in seconds. */
    @JSONField(name = "pubdate")
    public long mCreatedTimestamp;
    /** 1 for the owner's own work, 2 for a repost. */
    @JSONField(name = "copyright")
    public int mCopyright;
    @JSONField(name = "short_link")
    public String mShortLink;
    @JSONField(name = "share_subtitle")
    public String shareSubtitle;
    /** The link that opens the video, for a related video. */
    @JSONField(name = "uri")
    public String mUri;
    @JSONField(name = "label")
    public Label mLabel;
    @JSONField(name = "history")
    public History mHistory;
    /** The owner's charge rank and theme; set when the video takes charges. */
    @JSONField(name = "elec")
    public ChargeRankResult mChargeResult;
    @JSONField(name = "player_icon")
    public PlayerIcon playerIcon;
    /** The VIP activity tag the player shows. */
    @JSONField(name = "vip_active")
    public String vipActive;
    /** The ad settings of the video's ad danmaku. */
    @JSONField(name = "cm_config")
    public JSONObject cmConfig;
    /** The uploader's ad cards. */
    @JSONField(name = "cms")
    public JSONArray cms;
    @JSONField(name = "pic")
    public String mCover;
    @JSONField(name = "pages")
    public List<Page> mPageList;
    @JSONField(name = "tag")
    public List<Tag> mTags;
    /** Why the viewer is not interested: the choice's title and its reasons. */
    @JSONField(name = "dislike_reasons_v2")
    public DislikeReasonV2 dislikeReasonV2;
    /** Why the video can't be downloaded, when it can't. */
    @JSONField(name = "download_info")
    public String mDownloadableInfo;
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
    /** The story graph of an interactive video. */
    @JSONField(name = "interaction")
    public Interaction mInteraction;

    /** A related entry's kind (av, bangumi, game, special, cm), its target and its source. */
    @JSONField(name = "goto")
    public String mGoTo;
    @JSONField(name = "param")
    public String mParam;
    @JSONField(name = "from")
    public String mFrom;
    @JSONField(name = "rcmd_reason")
    public String mRcmdReason;
    @JSONField(name = "badge")
    public String mBadge;
    @JSONField(name = "rating")
    public float mRating;
    @JSONField(name = "rating_count")
    public int mRatingCount;
    /** A game entry: 0 shows the game card, anything else the gift card. */
    @JSONField(name = "new_card")
    public int gameNewCard;
    /** The activity that a type 2 label leads to. */
    @JSONField(name = "activity_id")
    public long mActivityId;
    /** The recommendation's track id, reported with the related card's exposure. */
    @JSONField(name = "track_id")
    public String mTrackId;
    /** A game entry's button, gift pack, notice, tag and reservation text. */
    @JSONField(name = "button")
    public Button mButton;
    @JSONField(name = "pack_info")
    public PackInfo mPackInfo;
    @JSONField(name = "notice")
    public Notice mNotice;
    @JSONField(name = "tag_name")
    public String tagName;
    @JSONField(name = "reserve")
    public String mReserve;

    /** A related ad entry's report fields. */
    @JSONField(name = "is_ad_loc")
    public boolean isAdLoc;
    @JSONField(name = "is_ad")
    public boolean isAd;
    @JSONField(name = "ad_cb")
    public String adCb;
    @JSONField(name = "src_id")
    public long srcId;
    @JSONField(name = "index")
    public long adIndex;
    @JSONField(name = "client_ip")
    public String clientIp;
    @JSONField(name = "server_type")
    public long serverType;
    @JSONField(name = "resource_id")
    public long resourceId;
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "card_index")
    public long cardIndex;
    @JSONField(name = "request_id")
    public String requestId;
    @JSONField(name = "creative_id")
    public long creativeId;
    @JSONField(name = "extra")
    public JSONObject extra;
    /** A partner's video, whose page keeps its top bar controls as the header collapses. */
    @JSONField(name = "is_mango")
    public boolean isMango;

    public BiliVideoDetail() {
    }

    @JSONField(serialize = false)
    public boolean isInteraction() {
        return mRights != null && mRights.interaction == 1;
    }

    public boolean isMangoVideo() {
        return isMango;
    }

    public boolean isOriginalVideo() {
        return mCopyright == 1;
    }

    public boolean canCharge() {
        return mChargeResult != null;
    }

    public String getAuthor() {
        return mOwner == null ? null : mOwner.name;
    }

    public String getAvatar() {
        return mOwner == null ? null : mOwner.face;
    }

    public long getMid() {
        return mOwner == null ? 0 : mOwner.mid;
    }

    public int getPlays() {
        return mStat == null ? 0 : parseCount(mStat.mPlays);
    }

    public int getFavorites() {
        return mStat == null ? 0 : mStat.mFavorites;
    }

    private static int parseCount(String count) {
        try {
            return count == null ? 0 : Integer.parseInt(count);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getTrackId() {
        return mTrackId;
    }

    public boolean isPageListEmpty() {
        return mPageList == null || mPageList.isEmpty();
    }

    /** False when the owner's rights keep the video from being downloaded. */
    public boolean canDownload() {
        return mRights == null || mRights.download == 1;
    }

    /** There is a "not interested" choice (with its title) for the video. */
    public boolean hasDislikeReasons() {
        return dislikeReasonV2 != null && dislikeReasonV2.title != null && !dislikeReasonV2.title.isEmpty();
    }

    /** Counts the viewer's shares into the video's share count. */
    public void increaseShares(int count) {
        if (mStat != null) {
            mStat.mShares += count;
        }
    }

    /** The page with the cid, or null. */
    @Nullable
    public Page findPageByCid(long cid) {
        if (mPageList != null) {
            for (Page page : mPageList) {
                if (page != null && page.mCid == cid) {
                    return page;
                }
            }
        }
        return null;
    }

    public String getDanmakus() {
        return mStat == null ? null : mStat.mDanmakus;
    }

    /** The cid of the page last watched, 0 without a history. */
    public long getHistoryCid() {
        return mHistory == null ? 0 : mHistory.cid;
    }

    /** Where the last watch stopped, in milliseconds. */
    public long getHistoryTime() {
        return mHistory == null ? 0 : mHistory.progress * 1000;
    }

    /** The related entries that are videos (an aid to play); never null. */
    public List<BiliVideoDetail> getPlayableRelatedVideo() {
        List<BiliVideoDetail> videos = new ArrayList<>();
        if (mRelatedList != null) {
            for (BiliVideoDetail video : mRelatedList) {
                if (video != null && video.mAvid > 0) {
                    videos.add(video);
                }
            }
        }
        return videos;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JSON.toJSONString(this));
    }

    public static final Creator<BiliVideoDetail> CREATOR = new Creator<BiliVideoDetail>() {
        @Override
        public BiliVideoDetail createFromParcel(Parcel in) {
            return JSON.parseObject(in.readString(), BiliVideoDetail.class);
        }

        @Override
        public BiliVideoDetail[] newArray(int size) {
            return new BiliVideoDetail[size];
        }
    };

    @Keep
    public static class Page implements Parcelable {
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
        /** The sizes of the page's qualities. */
        @JSONField(name = "metas")
        public List<Meta> mMetas;
        /** The page's danmaku: closed, when no one may send any. */
        @JSONField(name = "dm")
        public Dm dm;
        /** Set on the client from the play history, not sent by the server. */
        @JSONField(serialize = false, deserialize = false)
        public boolean mAlreadyPlayed;

        public Page() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(JSON.toJSONString(this));
        }

        public static final Creator<Page> CREATOR = new Creator<Page>() {
            @Override
            public Page createFromParcel(Parcel in) {
                return JSON.parseObject(in.readString(), Page.class);
            }

            @Override
            public Page[] newArray(int size) {
                return new Page[size];
            }
        };

        @Keep
        public static class Dm {
            @JSONField(name = "closed")
            public boolean closed;
        }

        @Keep
        public static class Meta {
            @JSONField(name = "quality")
            public int quality;
            @JSONField(name = "size")
            public long size;
        }
    }

    @Keep
    public static class Label {
        public int type;
        public String uri;
    }

    @Keep
    public static class History {
        public long cid;
        /** Seconds. */
        public long progress;
    }

    @Keep
    public static class PlayerIcon {
        public String url1;
        public String url2;
        public long ctime;
    }

    @Keep
    public static class Interaction {
        public String mark;
        @JSONField(name = "history_node")
        public Node history;
        @JSONField(name = "graph_version")
        public long version;

        @Keep
        public static class Node {
            @JSONField(name = "node_id")
            private long id;
            private long cid;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public long getCid() {
                return cid;
            }

            public void setCid(long cid) {
                this.cid = cid;
            }
        }
    }

    @Keep
    public static class Dimension {
        public int width;
        public int height;
        public int rotate;
    }

    @Keep
    public static class DislikeReasonV2 {
        public String title;
        public String subtitle;
        public List<ReasonItem> reasons;

        /** One reason: its id and name, and the uploader, region or tag it is about. */
        @Keep
        public static class ReasonItem {
            public long id;
            public String name;
            public long mid;
            public long rid;
            @JSONField(name = "tag_id")
            public long tagTd;
        }
    }

    @Keep
    public static class BangumiInfo {
        @JSONField(name = "season_id")
        public String mSeasonId;
        @JSONField(name = "ep_id")
        public String mEpId;
        /** 1 when the video leads to the bangumi page. */
        @JSONField(name = "is_jump")
        public int isJump;
        @JSONField(name = "title")
        public String mTitle;
        @JSONField(name = "cover")
        public String mCover;
        @JSONField(name = "is_finish")
        public boolean isFinish;
        @JSONField(name = "total_count")
        public int mTotalCount;
        /** 0 (Sunday) to 6 (Saturday): the day a running season's episodes come out. */
        @JSONField(name = "weekday")
        public int mWeekday;
    }

    @Keep
    public static class Button {
        @JSONField(name = "uri")
        public String uri;
    }

    @Keep
    public static class PackInfo {
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "uri")
        public String uri;
    }

    @Keep
    public static class Notice {
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "desc")
        public String desc;
    }

    @Keep
    public static class Audio {
        @JSONField(name = "song_id")
        public long songId;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "cover_url")
        public String cover;
        @JSONField(name = "play_count")
        public int play;
        @JSONField(name = "reply_count")
        public int reply;
        @JSONField(name = "entrance")
        public String entranceName;
    }

    @Keep
    public static class Config {
        /** Seconds before the next related video plays on. */
        @JSONField(name = "autoplay_countdown")
        public int mAutoCountDown;
        @JSONField(name = "autoplay_desc")
        public String mAutoDesc;
        @JSONField(name = "share_style")
        public boolean shareStyle;
        @JSONField(name = "relates_title")
        public String mRelatesTitle;
        /** A related video opens in this page (the player switches) instead of a new one. */
        @JSONField(name = "page_refresh")
        public boolean pageRefresh;
    }

    @Keep
    public static class Rights {
        /** The paid video plays a preview only. */
        @JSONField(name = "is_preview")
        public boolean isPreview;
        /** 1 for an interactive video (its story branches). */
        public int interaction;
        /** 1 when the owner lets the video be downloaded. */
        public int download;
        /** 1 when the video is shown only in part of the app (no watch later, no download unless allowed). */
        @JSONField(name = "restricted")
        public int restricted;
        /** 1 when a restricted video may still be downloaded. */
        @JSONField(name = "restricted_download")
        public int restrictedDownload;
    }

    @Keep
    public static class UgcPayInfo {
        /** Price in hundredths. */
        public int price;
        public boolean paid;
        /** The pay prompt's two lines. */
        public PayMessage msg;
        /** The preview's badge: its text and colour. */
        @JSONField(name = "preview_msg")
        public PayMessage previewMsg;
    }

    @Keep
    public static class PayMessage {
        public String desc1;
        public String desc2;
    }

    @Keep
    public static class UgcSeason {
        public long id;
        public String title;
        @JSONField(name = "intro")
        public String introduce;
        @JSONField(name = "label_text")
        public String labelText;
        @JSONField(name = "label_text_color")
        public String labelTextColor;
        @JSONField(name = "label_bg_color")
        public String labelBgColor;
        @JSONField(name = "more_text")
        public String rightDesc;
        @JSONField(name = "ep_count")
        public int episodeCount;
        public List<Section> sections;
    }

    @Keep
    public static class Section {
        public long id;
        public String title;
        public List<Episode> episodes;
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
