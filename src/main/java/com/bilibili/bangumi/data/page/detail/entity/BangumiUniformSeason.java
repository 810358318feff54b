package com.bilibili.bangumi.data.page.detail.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import com.bilibili.bangumi.data.page.sponsor.BangumiSponsorRankSummary;
import com.bilibili.bangumi.data.page.detail.LinkNavType;
import com.bilibili.bangumi.data.page.detail.PrimaryNavType;
import com.bilibili.bangumi.data.page.review.UserReview;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.ui.video.api.BiliVideoDetail;

/**
 * A season as the season detail API gives it, with the signed-in user's status in it.
 */
@Keep
public class BangumiUniformSeason {

    @JSONField(name = "season_id")
    public String seasonId;

    @JSONField(name = "season_type")
    public int seasonType;

    @JSONField(name = "user_status")
    public UserStatus userStatus;

    public String title;

    @JSONField(name = "season_title")
    public String seasonTitle;

    public String cover;

    @JSONField(name = "square_cover")
    public String squareCover;

    @JSONField(name = "media_id")
    public String mediaId;

    public int status;

    public int mode;

    @JSONField(name = "share_url")
    public String shareUrl;

    @JSONField(name = "short_link")
    public String shortLink;

    @JSONField(name = "share_copy")
    public String shareCopy;

    public String subtitle;

    /** The season's introduction. */
    public String evaluate;

    @JSONField(name = "is_new")
    public boolean isNew;

    public List<BangumiUniformEpisode> episodes;

    @JSONField(name = "section")
    public List<BangumiUniformPrevueSection> prevueSection;

    public List<BangumiUniformSeason> seasons;

    public List<Area> areas;

    @JSONField(name = "new_ep")
    public NewestEp newestEp;

    public Publish publish;

    public Rights rights;

    public Payment payment;

    public Paster paster;

    public Stat stat;

    @JSONField(name = "up_info")
    public UpInfo upInfo;

    @JSONField(name = "music_menus")
    public List<MusicMenu> musicMenus;

    @JSONField(name = "up_layer")
    public UpLayer upLayer;

    public Rating rating;

    @JSONField(name = "sponsor_rank")
    public BangumiSponsorRankSummary sponsorRank;

    @JSONField(name = "origin_name")
    public String originName;

    public String alias;

    @JSONField(name = "type_name")
    public String typeName;

    public List<Style> styles;

    /** The cast with their pictures; without it the page shows actor's and staff's texts. */
    public List<Celebrity> celebrity;

    public Credits actor;

    public Credits staff;

    /** The player's seek bar icons. */
    @JSONField(name = "player_icon")
    public BiliVideoDetail.PlayerIcon playerIcon;

    /** The licence record that the player shows as a watermark. */
    public String record;

    /**
     * The signed-in user's standing towards the season. followStatusOld is the app's own: the
     * follow status before the last local change, put back when the change fails.
     */
    @Keep
    public static class UserStatus {

        @JSONField(name = "vip")
        public boolean isVip;

        @JSONField(name = "follow")
        public boolean isFollowed;

        @JSONField(name = "follow_status")
        public int followStatus;

        @JSONField(serialize = false, deserialize = false)
        public int followStatusOld;

        @JSONField(name = "pay")
        public boolean isPaid;

        @JSONField(name = "sponsor")
        public boolean isSponsored;

        @JSONField(name = "vip_frozen")
        public boolean isVipFrozen;

        @JSONField(name = "progress")
        public WatchProgress watchProgress;

        /** Until when the user's VIP or purchase lasts, as shown. */
        public String deadline;

        public Review review;
    }

    @Keep
    public static class WatchProgress {
        @JSONField(name = "last_ep_id")
        public long lastEpId;

        @JSONField(name = "last_ep_index")
        public String lastEpIndex;

        @JSONField(name = "last_time")
        public long lastTime;
    }

    /**
     * The user's own reviews of the season (a short one and a long one, when written) and the
     * score given.
     */
    @Keep
    public static class Review {
        @JSONField(name = "is_open")
        public boolean isOpen;

        @JSONField(name = "short_review")
        public UserReview shortReview;

        @JSONField(name = "long_review")
        public UserReview longReview;

        public float score;
    }

    /**
     * The season's score from the users' reviews and how many gave one.
     */
    @Keep
    public static class Rating {
        public float score;

        public int count;
    }

    @Keep
    public static class Style {
        public long id;

        public String name;

        public String url;
    }

    @Keep
    public static class Celebrity {
        public String name;

        public String role;

        public String avatar;
    }

    /** A titled block of text: the cast or the staff. */
    @Keep
    public static class Credits {
        public String title;

        public String info;
    }

    @Keep
    public static class Area {
        public long id;

        public String name;
    }

    @Keep
    public static class NewestEp {
        public long id;

        public String title;

        @JSONField(name = "index_show")
        public String indexShow;

        public String cover;

        public String desc;
    }

    @Keep
    public static class Publish {
        @JSONField(name = "is_finish")
        public boolean isFinished;

        @JSONField(name = "is_started")
        public boolean isStarted;

        @JSONField(name = "pub_time_show")
        public String pubTimeShow;

        @JSONField(name = "release_date_show")
        public String releaseDateShow;

        @JSONField(name = "time_length_show")
        public String timeLengthShow;
    }

    @Keep
    public static class Rights {
        @JSONField(name = "allow_review")
        public boolean allowReview;

        @JSONField(name = "allow_bp")
        public boolean allowBp;

        @JSONField(name = "allow_bp_rank")
        public boolean allowBpRank;

        @JSONField(name = "area_limit")
        public boolean areaLimit;

        @JSONField(name = "is_cover_show")
        public boolean isCoverShow;

        @JSONField(name = "is_preview")
        public boolean isPreview;

        @JSONField(name = "allow_download")
        public boolean allowDownload;

        @JSONField(name = "copyright_name")
        public String copyrightName;
    }

    @Keep
    public static class Payment {
        @JSONField(name = "pay_tip")
        public PayTip payTip;

        @JSONField(name = "pay_dialog")
        public PayDialog payDialog;

        @JSONField(name = "pay_type")
        public PayType payType;

        @JSONField(name = "vip_switch_open")
        public boolean vipSwitchOpen;

        @JSONField(name = "vip_promotion")
        public String vipPromotionBadge;
    }

    /**
     * The pay tip over the episode list: its main entry (what the tap opens: VIP, pay, or a link).
     */
    @Keep
    public static class PayTip {
        public PayTipItem primary;

        /** The tip's second entry, a text link beside the main one. */
        public PayTipLink link;

        public PayTipItem getPrimary() {
            return primary;
        }
    }

    @Keep
    public static class PayTipItem {
        public PrimaryNavType type;

        public String title;

        public String subtitle;

        public String url;

        public PrimaryNavType getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }

    @Keep
    public static class PayTipLink {
        public LinkNavType type;

        public String title;

        public String url;
    }

    @Keep
    public static class PayType {
        @JSONField(name = "allow_ticket")
        public boolean allowTicket;
    }

    @Keep
    public static class PayDialog {
        public String title;

        public String desc;

        @JSONField(name = "btn_left")
        public PayDialogButton btnLeft;

        @JSONField(name = "btn_right")
        public PayDialogButton btnRight;

        public PayDialogButton bottom;
    }

    @Keep
    public static class PayDialogButton {
        public String title;

        public String type;

        public String link;
    }

    /**
     * The clip played before the episodes (type 0: none).
     */
    @Keep
    public static class Paster {
        public int type;

        public long aid;

        public long cid;

        public long duration;

        @JSONField(name = "allow_jump")
        public boolean allowJump;
    }

    @Keep
    public static class Stat {
        public long views;

        public long danmakus;

        public long coins;

        public long favorites;

        public long shares;

        /** The synthesized play count. */
        public long hots;
    }

    @Keep
    public static class UpInfo {
        @JSONField(name = "mid")
        public long uperMid;

        @JSONField(name = "uname")
        public String upperName;

        public String avatar;

        @JSONField(name = "is_follow")
        public boolean isFollow;

        @JSONField(name = "verify_type")
        public int verifyType;

        @JSONField(name = "vip_type")
        public int vipType;

        @JSONField(name = "vip_status")
        public int vipStatus;

        @JSONField(name = "follower")
        public int followeCount;
    }

    /**
     * The up's official verification, as UpInfo.verifyType gives it.
     */
    public static final class VerifyType {
        public static final int NONE = 0;
        public static final int PERSONAL = 1;
        public static final int PERSONAL_ADVANCED = 2;
        public static final int ORGANIZATION_ENTERPRISE = 3;
        public static final int ORGANIZATION_GOVERNMENT = 4;
        public static final int ORGANIZATION_MEDIA = 5;
        public static final int ORGANIZATION_OTHER = 6;
    }

    /**
     * The invitation to follow the season's up, shown above the episodes.
     */
    @Keep
    public static class UpLayer {
        public String title;

        public String info;
    }

    @Keep
    public static class MusicMenu {
        public String id;

        public String title;

        public String cover;
    }

    /**
     * Adds the coins just given to the season's count.
     */
    public void increaseCoin(long count) {
        if (stat == null) {
            stat = new Stat();
        }
        stat.coins += count;
    }

    /**
     * Adds a share just made to the season's count.
     */
    public void increaseShare() {
        if (stat == null) {
            stat = new Stat();
        }
        stat.shares++;
    }
}
