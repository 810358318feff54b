/*
 * Holds one feed item as parsed by fastjson. It has a description with ids, type and counters, the
 * raw card JSON in card or its typed body in cardInfo, display and extension data, and a set of
 * non-serialized UI flags the views toggle. Most getters read through description and fall back to
 * 0, -1, INVILAD_USERID or an empty string when it is null. For repost cards (description.type 1),
 * several methods cast cardInfo to RepostFollowingCard to reach the original post's data, so they
 * assume that body type. traceMark, traceMsg and getTraceArgs build semicolon-joined tracking
 * strings, and getShareInfo packs share fields into a FollowingShareInfo.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.ListFilter;
import app.player.Predicate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.base.BiliContext;
import com.bilibili.bplus.followingcard.api.entity.cardBean.LikeScore;
import com.bilibili.bplus.followingcard.api.entity.cardBean.NewDramaCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.VideoCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.VideoClipCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.VideoRatio;
import com.bilibili.bplus.followingcard.api.entity.icore.ITopicLabelBean;
import com.bilibili.bplus.followingcard.trace.TraceTagMapper;
import com.bilibili.bplus.followingcard.trace.util.TraceIdHolder;
import com.bilibili.bplus.followingcard.trace.util.TracePageTabHolder;
import app.player.TypedItem;
import com.bilibili.xpref.XprefManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.android.log.BLog;

/**
 * T is the type of the parsed card body kept in cardInfo. The constructors let callers build a
 * card locally from just a type, plus either a raw JSON string or a ready body.
 */
@Keep
public class FollowingCard<T> implements TypedItem {
    private static final int DEFAULT_VIDEO_WIDTH = 100;

    /**
     * Returned by getUserId when there is no description, and by getRepostUserId for anything that
     * is not a repost with a known original author.
     */
    public static final long INVILAD_USERID = -1;

    /**
     * Used as the trace mark for recommend cards, and compared with the current tab key in
     * traceMsg to suppress the bottom/insert tag.
     */
    public static final String CARD_RECOMMEND = "hot";

    @JSONField(name = "need_refresh")
    public int needRefresh = 0;
    public int hasMore = 0;

    @Nullable
    @JSONField(name = "display")
    public FollowingDisplay display;

    @JSONField(name = "extend_json")
    @Nullable
    public ExtensionJson extension;

    @JSONField(name = "extra")
    public ExtensionRcmd rcmd;

    /**
     * For repost cards this is read as a RepostFollowingCard whose originalCard holds the reposted
     * post's body.
     */
    @Nullable
    public T cardInfo;

    @Nullable
    public String card;

    @JSONField(name = "desc")
    @Nullable
    public FollowingCardDescription description;

    @Nullable
    public String commonTracemsg2;

    @JSONField(deserialize = false, serialize = false)
    @Nullable
    public String commonArgs3;

    @Nullable
    public String liveTraceMsg;

    /**
     * Decides whether getTraceArgs starts with "1" or "0".
     */
    public boolean hasTopic;

    @JSONField(name = "activity_infos")
    @Nullable
    private ActivityInfosBean activityInfos;

    /**
     * Created lazily by putExtraTrackValue or setExtraTrackValues, so getExtraTrackValues returns
     * null until one of them has run.
     */
    @Nullable
    private Map<String, String> extraTrackValues;

    public boolean hasGif;

    @Nullable
    public List<String> overlockingUserAvatars;

    @Nullable
    public String exposureReportId;

    @Nullable
    public String getTopicType() {
        // Yields "" when there is no description, but may still return null when the description's
        // topicType is unset.
        return description != null ? description.topicType : "";
    }

    @Nullable
    public String getTraceTitle() {
        return description != null ? description.traceTitle : "";
    }

    /**
     * Gives "0" without a description. A repost yields the reposted post's id, and any other card
     * yields its own dynamicId.
     */
    public String getOriginalCardId() {
        if (description == null) {
            return "0";
        }
        return isRepostCard() ? String.valueOf(description.originalDynamicId) : String.valueOf(description.dynamicId);
    }

    /**
     * 转发卡片返回原动态id，其余为空
     *
     * @return
     */
    public String getCardIdForOnCardShow() {
        if (description == null) {
            return "";
        }
        // For example, a repost whose originalDynamicId is 123 yields "123", while a non-repost
        // card always yields "".
        return isRepostCard() ? String.valueOf(description.originalDynamicId) : "";
    }

    public boolean isRepostCard() {
        return description != null && description.type == 1;
    }

    /**
     * 被转发动态的对象
     *
     * @return
     */
    public int getOriginalType() {
        // The nested ternary gives -1 without a description, the card's own type when it is not 1,
        // and originalType for reposts. For example, type 1 with originalType 8 gives 8.
        return description != null ? description.type != 1 ? description.type : description.originalType : -1;
    }

    /**
     * 动态类型
     *
     * @return
     */
    public int getCardType() {
        return description != null ? description.type : -1;
    }

    /**
     * The flags and strings below are local UI and share state, excluded from JSON in both
     * directions.
     */
    @JSONField(deserialize = false, serialize = false)
    public boolean lightHasShowHide;

    @JSONField(deserialize = false, serialize = false)
    public boolean canExpand = true;
    @JSONField(deserialize = false, serialize = false)
    public boolean showExpand = true;

    @JSONField(deserialize = false, serialize = false)
    public boolean showInnerExpand = true;

    @JSONField(deserialize = false, serialize = false)
    public boolean isLiking = false;

    @JSONField(deserialize = false, serialize = false)
    public boolean isLikeAnimationWorking = false;

    @JSONField(deserialize = false, serialize = false)
    @Nullable
    public String showText;

    @JSONField(deserialize = false, serialize = false)
    public String cover = "";

    @JSONField(deserialize = false, serialize = false)
    public String userName = "";

    @JSONField(deserialize = false, serialize = false)
    public String repostContent = "";

    @JSONField(deserialize = false, serialize = false)
    public String jumpUrl = "";

    @JSONField(deserialize = false, serialize = false)
    public boolean needReportExposure = true;

    @JSONField(deserialize = false, serialize = false)
    public ParseAttribute parseAttribute = new ParseAttribute();

    public boolean isFake = false;

    /**
     * traceMsg tags a recommend card "bottom" when this is true and "insert" when false.
     */
    public boolean isRecommendRequest = true;

    @JSONField(deserialize = false, serialize = false)
    public float dividerFormatDp;

    /**
     * 是否隐藏分割线
     */
    @JSONField(deserialize = false, serialize = false)
    public boolean hideDivider;

    /**
     * 原创动态是否删除
     */
    @JSONField(deserialize = false, serialize = false)
    public boolean isOriginalRemoved = false;

    @JSONField(deserialize = false, serialize = false)
    @Nullable
    public LikeScore vote;

    public FollowingCard(int type) {
        this.description = new FollowingCardDescription(type);
    }

    public FollowingCard() {
    }

    public FollowingCard(int type, @Nullable String json) {
        this.description = new FollowingCardDescription(type);
        this.card = json;
    }

    /**
     * The cast to T is unchecked. Because of erasure it does not verify the body, so a mismatch
     * only shows up when a caller reads cardInfo as a concrete type.
     */
    public FollowingCard(int type, Object card) {
        this.description = new FollowingCardDescription(type);
        this.cardInfo = (T) card;
    }

    @Override
    public int getType() {
        // Unlike getCardType, this returns 0 without a description, and encodes reposts as the
        // negated original type. For example, type 1 with originalType 8 gives -8, and type 4
        // gives 4.
        int type = 0;
        if (description != null) {
            type = description.type;
        }
        // 转发类型返回负的原始类型
        if (description != null && type == 1) {
            type = description.originalType * -1;
        }
        return type;
    }

    /**
     * A parse failure is swallowed and leaves the previous extension in place.
     */
    public void setExtension(@Nullable String json) {
        try {
            this.extension = JSON.parseObject(json, ExtensionJson.class);
        } catch (Exception e) {
            //ignore
        }
    }

    public long getUserId() {
        return description != null ? description.uid : INVILAD_USERID;
    }

    /**
     * The map is created even when value is empty. Empty or null values are not stored, so an
     * existing entry for the key keeps its old value.
     */
    public void putExtraTrackValue(String key, @Nullable String value) {
        if (extraTrackValues == null) {
            extraTrackValues = new HashMap<>();
        }
        if (!TextUtils.isEmpty(value)) extraTrackValues.put(key, value);
    }

    /**
     * A null argument changes nothing. Entries in the argument overwrite existing keys of the same
     * name.
     */
    public void setExtraTrackValues(@Nullable Map<String, String> extraTrackValues) {
        if (extraTrackValues != null) {
            if (this.extraTrackValues == null) {
                this.extraTrackValues = new HashMap<>();
            }

            this.extraTrackValues.putAll(extraTrackValues);
        }
    }

    @Nullable
    public Map<String, String> getExtraTrackValues() {
        return extraTrackValues;
    }

    /**
     * Starts with "1" or "0" from hasTopic, then appends ";relation" when the card has a topic, a
     * trace id exists and the current tab is "topic". Next it adds body-specific ids chosen by
     * getOriginalType. For example, with hasTopic false, type 8, cid 55, aid 99 and no UGC pay,
     * the result is "0;cid=55;avid=99".
     */
    public String getTraceArgs() {
        String hasMagic = hasTopic ? "1" : "0";
        String relation = TraceIdHolder.getInstance().getTraceId();
        //对于topic tab的卡片需要再上报一次话题交互Id
        if (hasTopic && !TextUtils.isEmpty(relation)
                && TracePageTabHolder.getInstance().getCurrentTab().equals("topic")) {
            hasMagic += ";" + relation;
        }
        // Using getOriginalType means reposts are routed by the reposted post's type, with the
        // body taken from the repost's originalCard.
        final int type = getOriginalType();
        if (type == 8 && cardInfo != null) {
            VideoCard card = null;
            if (isRepostCard()) {
                card = (VideoCard) ((RepostFollowingCard) cardInfo).originalCard;
            } else {
                card = (VideoCard) cardInfo;
            }
            if (card != null) {
                if (card.playerInfo != null) {
                    if (card.playerInfo.cid != 0)
                        hasMagic += (";cid=" + card.playerInfo.cid);
                }

                // Paid videos get ";pay_video" in place of the avid.
                if (card.isUgcPay()) {
                    hasMagic += ";pay_video";
                } else {
                    hasMagic += (";avid=" + card.aid);
                }

            }
        }

        if (type == 16 && cardInfo != null) {
            VideoClipCard card = null;
            if (isRepostCard()) {
                card = (VideoClipCard) ((RepostFollowingCard) cardInfo).originalCard;
            } else {
                card = (VideoClipCard) cardInfo;
            }
            if (card != null && card.item != null) {
                hasMagic += (";vc=" + card.item.id);
            }
        }

        // These types read the body as NewDramaCard and append cid when non-zero, avid, and epid
        // from seasonInfo.seasonId when season info exists.
        if (type == 512 || type == -512 || type == 4097 || type == 4098
                || type == 4099 || type == 4100 || type == 4101) {
            NewDramaCard card = null;
            if (cardInfo != null) {
                if (isRepostCard()) {
                    card = (NewDramaCard) ((RepostFollowingCard) cardInfo).originalCard;
                } else {
                    card = (NewDramaCard) cardInfo;
                }
            }
            if (card != null) {
                if (card.playerInfo != null && card.playerInfo.cid != 0)
                    hasMagic += (";cid=" + card.playerInfo.cid);
                hasMagic += (";avid=" + card.aid);
                if (card.seasonInfo != null) {
                    hasMagic += (";epid=" + card.seasonInfo.seasonId);
                }
            }
        }
        return hasMagic;
    }

    /**
     * specType 2 marks recommend cards. The setters below mark topic (-1), deal (-2), search
     * result (-3) and new topic (-4) cards, and do nothing when description is null.
     */
    public boolean isRecommendCard() {
        return description != null && description.specType == 2;
    }

    public boolean isTopicCard() {
        return description != null && description.specType == -1;
    }

    public boolean isDealCard() {
        return description != null && description.specType == -2;
    }

    public boolean isSearchResultCard() {
        return description != null && description.specType == -3;
    }

    public boolean isTopicNewCard() {
        return description != null && description.specType == -4;
    }

    public void setAsTopicCard() {
        if (description != null) {
            description.specType = -1;
        }
    }

    public void setAsSearchResultCard() {
        if (description != null) {
            description.specType = -3;
        }
    }

    public void setAsTopicNewCard() {
        if (description != null) {
            description.specType = -4;
        }
    }

    public void setAsDealCard() {
        if (description != null) {
            description.specType = -2;
        }
    }

    public int getSpecialType() {
        return description == null ? 0 : description.specType;
    }

    public long getDynamicId() {
        return description == null ? 0 : description.dynamicId;
    }

    public long getBusinessId() {
        return description == null ? 0 : description.rid;
    }

    public int isLiked() {
        return description == null ? 0 : description.isLiked;
    }

    /**
     * Joins the topic board ("hot" for recommend cards) and "lbs" when the extension has POI info.
     * For example, a recommend card with POI gives "hot;lbs", and a card with neither gives "".
     */
    @Nullable
    public String traceMark() {
        List<String> keys = new ArrayList<>();
        String topicType;
        if (isRecommendCard()) {
            topicType = FollowingCard.CARD_RECOMMEND;
        } else {
            topicType = getTopicType();
        }

        if (!TextUtils.isEmpty(topicType)) {
            keys.add(topicType);
        }

        if (extension != null && extension.poiInfo != null) {
            keys.add("lbs");
        }

        return TextUtils.join(";", keys);
    }

    /**
     * Builds tags in a fixed order: bottom/insert, gif, live message, poll, then autoplay and
     * video ratio for types FlagChecker marks as primary. For example, a card with a gif, autoplay
     * on and ratio "widescreen" gives "gif;autoplay=on;widescreen".
     */
    public String traceMsg() {
        //带gif tag
        List<String> msg = new ArrayList<>();
        String traceMsg = "";
        String currentKey = TracePageTabHolder.getInstance().getCurrentTabKey();
        // Recommend cards get no bottom/insert tag while the current tab key is "hot".
        if (!CARD_RECOMMEND.equals(currentKey)) {
            if (isRecommendCard()) {
                if (isRecommendRequest) msg.add("bottom"); else msg.add("insert");
            }
        }

        if (hasGif) {
            msg.add("gif");
        }

        if (!TextUtils.isEmpty(liveTraceMsg)) {
            msg.add(liveTraceMsg);
        }

        // Drops empty entries from the first group of tags only, before the poll, autoplay and
        // ratio tags are added.
        msg = ListFilter.filter(msg, (Predicate<String>) item -> !TextUtils.isEmpty(item));

        // Reposts take the poll flag from the reposted body's extension, other cards from their
        // own extension.
        if (isRepostCard()) {
            if (cardInfo != null) {
                if (((RepostFollowingCard) cardInfo).extension != null) {
                    if (((RepostFollowingCard) cardInfo).extension.vote != null)
                        msg.add("poll");
                }

            }
        } else if (extension != null) {
            if (extension.vote != null) {
                msg.add("poll");
            }
        }
        if (FlagChecker.isPrimaryFlag(getOriginalType())) {
            // The setting is read on every call and counts as on when it has never been set.
            if (XprefManager.getSharedPreferences(BiliContext.getApplication(), "bili_main_settings_preferences").getBoolean("pref_live_short_video_wifi_auto_play", true)) {
                msg.add("autoplay=on");
            } else {
                msg.add("autoplay=off");
            }
            String videoRatio = "";
            if (cardInfo != null) {
                // Reposts read the ratio from the original card. A direct body that is not a
                // VideoRatio only logs a warning and leaves the ratio empty.
                if (isRepostCard() && ((RepostFollowingCard) cardInfo).originalCard != null) {
                    videoRatio = ((VideoRatio) ((RepostFollowingCard) cardInfo).originalCard).getVideoRatioString();
                } else {
                    if (cardInfo instanceof VideoRatio) {
                        videoRatio = ((VideoRatio) cardInfo).getVideoRatioString();
                    } else {
                        BLog.w("following", "WARNING:not IVideoRatio,something wrong");
                    }
                }
            }

            if (!TextUtils.isEmpty(videoRatio)) {
                msg.add(videoRatio);
            }
            // "wide=100" is added only for a non-empty ratio other than "widescreen".
            if (!TextUtils.isEmpty(videoRatio) && !videoRatio.equals("widescreen")) {
                msg.add("wide=100");
            }
        }
        traceMsg = TextUtils.join(";", msg);
        return traceMsg;
    }

    /**
     * getCardType returns 1 for reposts, so non-origin-share reposts map type 1.
     */
    public String traceDynamicType() {
        return originShare() ? "origin_share" : TraceTagMapper.typeToString(getCardType());
    }

    /**
     * True only for reposts whose description has rType 0.
     */
    public boolean originShare() {
        return isRepostCard() && description != null && description.isOriginShare();
    }


    /**
     * Reposts read the emoji info nested one level down in display.display, other cards read their
     * own display. The result is null when display is missing.
     */
    public EmojiInfo getOriginEmojiInfo() {
        if (display != null) {
            if (isRepostCard()) {
                if (display.display != null) {
                    return display.display.emojiInfo;
                }
            } else {
                if (display != null) {
                    return display.emojiInfo;
                }
            }
        }
        return null;
    }

    public EmojiInfo getEmojiInfo() {
        return display != null ? display.emojiInfo : null;
    }


    /**
     * Reposts read emojiType from the reposted body's extension.from, other cards from their own
     * extension.from, and 0 is the fallback.
     */
    public int getOriginEmojiType() {
        if (isRepostCard()) {
            if (cardInfo != null) {
                if (((RepostFollowingCard) cardInfo).extension != null
                        && ((RepostFollowingCard) cardInfo).extension.from != null) {
                    return ((RepostFollowingCard) cardInfo).extension.from.emojiType;
                }
            }
        } else {
            if (extension != null && extension.from != null) {
                return extension.from.emojiType;
            }
        }
        return 0;
    }


    public boolean inLive() {
        return description != null && description.profile != null && description.profile.isInLive();
    }

    @Nullable
    public FollowingCardDescription getDescription() {
        return description;
    }

    public boolean isOriginalRemoved() {
        return isOriginalRemoved;
    }

    @Nullable
    public String getShareTitle() {
        return description != null ? description.traceTitle : "";
    }

    public String getShareCover() {
        return cover;
    }

    /**
     * Reposts and types 2048, 2049, 4200 and 4201 share by dynamic id, everything else by rid. For
     * example, type 4 with rid 77 gives 77. Reposts need the separate check because getType makes
     * them negative.
     */
    public long getShareContentId() {
        if (isRepostCard() || getType() == 2048 || getType() == 4201 || getType() == 4200
                || getType() == 2049) {
            return getDynamicId();
        }
        return getBusinessId();
    }

    public String getSharedUserName() {
        return userName;
    }

    public String getShareRepostContent() {
        return repostContent;
    }

    public String getShareJumpUrl() {
        return jumpUrl;
    }

    /**
     * Passes getType, so a repost's share info carries the negated original type.
     */
    public FollowingShareInfo getShareInfo() {
        return new FollowingShareInfo(
                getShareCover(),
                getShareTitle(),
                getShareContentId(),
                getType(),
                getSharedUserName(),
                getShareRepostContent(),
                getShareJumpUrl());
    }

    @Nullable
    public String getShowText() {
        return showText;
    }

    /**
     * 转发与原动态的投票id不同时返回null
     *
     * @return nullable
     */
    @Nullable
    public VoteExtend getShowVote() {
        VoteExtend currentVote;
        if (cardInfo instanceof RepostFollowingCard) {
            VoteExtend repostVote = extension != null ? extension.vote : null;
            VoteExtend originVote = ((RepostFollowingCard) cardInfo).extension != null ? ((RepostFollowingCard) cardInfo).extension.vote : null;
            if (repostVote == null) {
                currentVote = originVote;
            } else if (originVote == null) {
                currentVote = repostVote;
            } else {//都不为空
                long repostVoteId = repostVote.getVoteId();
                long originVoteId = originVote.getVoteId();
                if (repostVoteId == originVoteId) {
                    currentVote = originVote;
                } else {
                    currentVote = null;
                }
            }
        } else {
            currentVote = extension != null ? extension.vote : null;
        }
        return currentVote;
    }

    /**
     * 非转发返回-1
     *
     * @return
     */
    public long getRepostUserId() {
        if (isRepostCard()) {
            if (cardInfo instanceof RepostFollowingCard) {
                RepostFollowingCard repostFollowingCard = ((RepostFollowingCard) cardInfo);
                if (repostFollowingCard.originUser != null && repostFollowingCard.originUser.info != null) {
                    return repostFollowingCard.originUser.info.uid;
                }
            }
        }

        return INVILAD_USERID;
    }

    public ActivityInfosBean getActivityInfos() {
        return activityInfos;
    }

    public void setActivityInfos(ActivityInfosBean activityInfos) {
        this.activityInfos = activityInfos;
    }

    /**
     * Reposts take the activity infos of the reposted body, other cards their own.
     */
    @Nullable
    public ITopicLabelBean getLitteTopic() {
        return getTopicLabelBean(isRepostCard() && cardInfo instanceof RepostFollowingCard ? ((RepostFollowingCard) cardInfo).getActivityInfos() : getActivityInfos());
    }

    /**
     * Returns the first detail's topic label only when every link in the chain exists and the
     * topic name is non-empty, otherwise null.
     */
    private ITopicLabelBean getTopicLabelBean(ActivityInfosBean activityInfos) {
        return activityInfos != null && activityInfos.getDetails() != null && activityInfos.getDetails().size() > 0 && activityInfos.getDetails().get(0) != null && activityInfos.getDetails().get(0).getTopicLabelBean() != null && !activityInfos.getDetails().get(0).getTopicLabelBean().getTopicName().isEmpty() ? activityInfos.getDetails().get(0).getTopicLabelBean() : null;
    }

    /**
     * Null and empty ids both fall back to the default report id.
     */
    @NonNull
    public String getExposureReportId() {
        if (TextUtils.isEmpty(exposureReportId)) {
            return "feed-card.0.show";
        }
        return exposureReportId;
    }

    /**
     * fastjson also serializes public getters, so getters such as getShareInfo run during this
     * call. Fields marked serialize=false are left out.
     */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

}
