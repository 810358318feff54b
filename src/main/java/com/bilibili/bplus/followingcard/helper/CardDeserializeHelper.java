/*
 * Turns the raw cards of a dynamic list into typed beans, changing the list in place. parseCards
 * first drops null entries. For each remaining card it picks a bean class from the card's type and
 * parses the JSON text in card.card with fastjson into cardInfo, collecting cards to drop in
 * removeList and removing them after the loop. Negative types are reposts: parseRepostCard parses
 * the wrapper and decides whether the original is then parsed into originalCard. A last pass sets
 * each card's follow state according to AttentionType.
 */
package com.bilibili.bplus.followingcard.helper;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.ErrorReporter2;

import com.alibaba.fastjson.JSON;
import com.bilibili.base.BiliContext;
import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.BizExtra;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.LiveRoom;
import com.bilibili.bplus.followingcard.api.entity.cardBean.ActivityCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.ColumnCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.EventRelationTopicCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.LiveShareCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.MusicCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.NewDramaCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PaintingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PlaylistCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RecommendUsersCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.SectionFooterCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.SectionHeaderCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.TextCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.TitleCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicActivityTopImageCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.VideoCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.VideoClipCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.goods.GoodsCardInfoWithATX;
import com.bilibili.bplus.followingcard.card.goodsCard.GoodsCardHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理动态列表返回，要展示的卡片类
 */

public class CardDeserializeHelper {
    /**
     * Defaults: unknown types are removed and follow state comes from AttentionCache.
     */
    public static void parseCards(@Nullable List<FollowingCard> cardList) {
        parseCards(cardList, true, AttentionType.UIDS);
    }
    public static void parseCards(@Nullable List<FollowingCard> cardList, boolean keepUnknown) {
        parseCards(cardList, keepUnknown, AttentionType.UIDS);
    }

    public static void parseCards(@Nullable List<FollowingCard> cardList, AttentionType attentionType) {
        parseCards(cardList, true, attentionType);
    }
    /**
     * Changes cardList and the cards it holds, and does nothing for null or empty input. A card is
     * removed for empty content, an invalid repost, an empty recommend list, an unknown type when
     * keepUnknown is true, or any exception while parsing.
     */
    public static void parseCards(@Nullable List<FollowingCard> cardList, boolean keepUnknown, AttentionType attentionType) {
        if (cardList == null || cardList.isEmpty()) {
            return;
        }

        // Walking backwards lets remove(i) run without shifting entries not yet visited. Nulls
        // must be gone before the loop below calls getType on every card.
        for(int i= cardList.size()-1;i>=0;i--){
            if(cardList.get(i) == null){
                cardList.remove(i);
            }
        }

        // Removals are deferred because removing from cardList inside the for-each would throw
        // ConcurrentModificationException.
        List<FollowingCard> removeList = new ArrayList<>();
        for (FollowingCard card : cardList) {
            int dynamicType = card.getType();
            if (dynamicType == 0) { //当前item的type信息不明确
                // A type-0 card with specType 3 becomes a title card. Its description type and the
                // local type are both set to -10095, which also exempts it from the empty-content
                // check below.
                if (card.description != null && card.description.specType == 3) {
                    card.description.type = -10095;
                    dynamicType = -10095;//这里强制变成标题卡片类型
                }
            }

            //卡片内容是空的，过滤掉
            if(TextUtils.isEmpty(card.card) && dynamicType != -10095){
                removeList.add(card);
                continue;
            }

            if (card.rcmd != null) {
                // A bad bizExtra string is reported but does not remove the card, and bizExtraBean
                // keeps its previous value.
                if (!TextUtils.isEmpty(card.rcmd.bizExtraString)) {
                    try {
                        card.rcmd.bizExtraBean = JSON.parseObject(card.rcmd.bizExtraString, BizExtra.class);
                    } catch (Exception e) {
                        ErrorReporter2.report(e);
                    }
                }
            }
            String cardInfo = card.card;

            try {
                switch (dynamicType) {
                    // These two types keep the card without parsing any cardInfo from JSON.
                    case -11041:
                    case -11024:
                        break;
                    case -11039:
                        // Parsed only when cardInfo is still null, so a value set earlier is kept.
                        if(card.cardInfo == null){
                            card.cardInfo = JSON.parseObject(cardInfo, EventRelationTopicCard.class);
                        }
                        break;
                    case -11038:
                        //Footer类型
                        card.cardInfo = JSON.parseObject(cardInfo, SectionFooterCard.class);
                        break;
                    case -11037:
                        //Header类型
                        card.cardInfo = JSON.parseObject(cardInfo, SectionHeaderCard.class);
                        break;
                    case -11036:
                        card.cardInfo = JSON.parseObject(cardInfo, TopicActivityTopImageCard.class);
                        break;
                    case -10095:
                        // Built from a string resource rather than from JSON, which is why this
                        // type may have empty card text.
                        card.cardInfo = new TitleCard(1,
                                BiliContext.getApplication().getString(FollowingCardR.string.following_more_hot_dynamic),
                                -10095);
                        break;
                    //以下为转发卡片，无效或原卡片已丢失时不再解析原卡片
                    case -4301:
                        // In every repost case, continue moves on to the next card when
                        // parseRepostCard reports an invalid repost or a lost original. That skips
                        // the originalCard parse and bindLocGoodsReport.
                        if (parseRepostCard(cardInfo, card, removeList)) {
                            continue;
                        }
                        ((RepostFollowingCard) card.cardInfo).originalCard = JSON.parseObject(((RepostFollowingCard) card.cardInfo).original, GoodsCardInfoWithATX.class);
                        GoodsCardHelper.bindGoodsCard(card);
                        break;
                    case -4300:
                        if (parseRepostCard(cardInfo, card, removeList)) {
                            continue;
                        }
                        ((RepostFollowingCard) card.cardInfo).originalCard = JSON.parseObject(((RepostFollowingCard) card.cardInfo).original, PlaylistCard.class);
                        break;
                    case -4201:
                    case -4200:
                        if (parseRepostCard(cardInfo, card, removeList)) {
                            continue;
                        }
                        ((RepostFollowingCard) card.cardInfo).originalCard = JSON.parseObject(((RepostFollowingCard) card.cardInfo).original, LiveShareCard.class);
                        break;
                    case -4101:
                    case -4100:
                    case -4099:
                    case -4098:
                    case -4097:
                    case -512:
                        if (parseRepostCard(cardInfo, card, removeList)) {
                            continue;
                        }
                        ((RepostFollowingCard) card.cardInfo).originalCard = JSON.parseObject(((RepostFollowingCard) card.cardInfo).original, NewDramaCard.class);
                        break;
                    case -2049:
                    case -2048:
                        if (parseRepostCard(cardInfo, card, removeList)) {
                            continue;
                        }
                        ((RepostFollowingCard) card.cardInfo).originalCard = JSON.parseObject(((RepostFollowingCard) card.cardInfo).original, ActivityCard.class);
                        break;
                    case -1024:
                        // Set before the repost parse, so it holds even when the repost is
                        // dropped. No originalCard is parsed for this type.
                        card.description.originalType = 4;
                        if (parseRepostCard(cardInfo, card, removeList)) {
                            continue;
                        }
                        break;
                    case -256:
                        if (parseRepostCard(cardInfo, card, removeList)) {
                            continue;
                        }
                        ((RepostFollowingCard) card.cardInfo).originalCard = JSON.parseObject(((RepostFollowingCard) card.cardInfo).original, MusicCard.class);
                        break;
                    case -64:
                        if (parseRepostCard(cardInfo, card, removeList)) {
                            continue;
                        }
                        ((RepostFollowingCard) card.cardInfo).originalCard = JSON.parseObject(((RepostFollowingCard) card.cardInfo).original, ColumnCard.class);
                        break;
                    case -16:
                        if (parseRepostCard(cardInfo, card, removeList)) {
                            continue;
                        }
                        ((RepostFollowingCard) card.cardInfo).originalCard = JSON.parseObject(((RepostFollowingCard) card.cardInfo).original, VideoClipCard.class);
                        break;
                    case -8: {
                        if (parseRepostCard(cardInfo, card, removeList)) {
                            continue;
                        }
                        // Unlike the other repost cases, this one null-checks and copies the
                        // repost extension's ctrl into the original VideoCard, as type 8 does with
                        // its own extension.
                        RepostFollowingCard repostCard = (RepostFollowingCard) card.cardInfo;
                        if (repostCard != null) {
                            repostCard.originalCard = JSON.parseObject(repostCard.original, VideoCard.class);
                            if (repostCard.extension != null && repostCard.extension.ctrl != null) {
                                VideoCard originalCard = (VideoCard) repostCard.originalCard;
                                if (originalCard != null) {
                                    originalCard.ctrl = repostCard.extension.ctrl;
                                }
                            }
                        }
                        break;
                    }
                    case -4:
                        if (parseRepostCard(cardInfo, card, removeList)) {
                            continue;
                        }
                        ((RepostFollowingCard) card.cardInfo).originalCard = JSON.parseObject(((RepostFollowingCard) card.cardInfo).original, TextCard.class);
                        break;
                    case -2:
                        if (parseRepostCard(cardInfo, card, removeList)) {
                            continue;
                        }
                        ((RepostFollowingCard) card.cardInfo).originalCard = JSON.parseObject(((RepostFollowingCard) card.cardInfo).original, PaintingCard.class);
                        break;
                    case 2:
                        card.cardInfo = JSON.parseObject(cardInfo, PaintingCard.class);
                        break;
                    case 4:
                        card.cardInfo = JSON.parseObject(cardInfo, TextCard.class);
                        break;
                    case 8:
                        card.cardInfo = JSON.parseObject(cardInfo, VideoCard.class);
                        if(card.cardInfo != null && card.extension != null){
                            if(card.extension.ctrl != null){
                                ((VideoCard) card.cardInfo).ctrl = card.extension.ctrl;
                            }
                        }
                        break;
                    case 16:
                        card.cardInfo = JSON.parseObject(cardInfo, VideoClipCard.class);
                        break;
                    case 64:
                        card.cardInfo = JSON.parseObject(cardInfo, ColumnCard.class);
                        break;
                    case 128:
                        card.cardInfo = JSON.parseObject(cardInfo, LiveRoom.class);
                        break;
                    case 256:
                        card.cardInfo = JSON.parseObject(cardInfo, MusicCard.class);
                        break;
                    // Type 512 and types 4097 to 4101 all use the NewDramaCard bean, and their
                    // negated values are the matching reposts above.
                    case 512:
                    case 4097:
                    case 4098:
                    case 4099:
                    case 4100:
                    case 4101:
                        card.cardInfo = JSON.parseObject(cardInfo, NewDramaCard.class);
                        break;
                    case 2048:
                    case 2049:
                        card.cardInfo = JSON.parseObject(cardInfo, ActivityCard.class);
                        break;
                    case 4200:
                    case 4201:
                        card.cardInfo = JSON.parseObject(cardInfo, LiveShareCard.class);
                        break;
                    case 4300:
                        card.cardInfo = JSON.parseObject(cardInfo, PlaylistCard.class);
                        break;
                    case 4301:
                        card.cardInfo = JSON.parseObject(cardInfo, GoodsCardInfoWithATX.class);
                        GoodsCardHelper.bindGoodsCard(card);
                        break;
                    case 10001:
                        card.cardInfo = JSON.parseObject(cardInfo, RecommendUsersCard.class);
                        // instanceof is false for a null parse, so such a card is kept. A card
                        // with zero recommended users is dropped.
                        if(card.cardInfo instanceof RecommendUsersCard){
                            if(((RecommendUsersCard)card.cardInfo).topicRcmd.rcmdUsers.size() == 0){
                                removeList.add(card);
                            }
                        }
                        break;
                    default:
                        //未知的卡片类型
                        if (keepUnknown) {
                            removeList.add(card);
                            break;
                        }
                        if (card.isRepostCard()) {//不支持的转发类型按转发卡片解析
                            card.cardInfo = JSON.parseObject(cardInfo, RepostFollowingCard.class);
                        }
                        break;
                }
                // Runs for each card that leaves the switch through break, including cards already
                // queued for removal.
                GoodsCardHelper.bindLocGoodsReport(card);
            } catch (Exception e) {
                ErrorReporter2.report(e);
                removeList.add(card);
            }
        }
        // removeAll matches by equals, so every occurrence of a queued card leaves the list.
        cardList.removeAll(removeList);
        for (FollowingCard card : cardList) {
            // For reposts, the original author's follow state comes from AttentionCache whatever
            // attentionType is.
            if (card.isRepostCard() && card.cardInfo instanceof RepostFollowingCard) {
                RepostFollowingCard cardInfo = (RepostFollowingCard) card.cardInfo;
                if (cardInfo.originUser != null && cardInfo.originUser.info != null) {
                    cardInfo.parseAttribute.isFollowed = AttentionCache.getInstance().isFollowing(cardInfo.originUser.info.uid);
                }
            }

            long userId = card.getUserId();
            // A getUserId result of -1 means there is no user, and the card's follow state is left
            // unchanged.
            if (userId != -1) {
                switch (attentionType) {
                    case HAS_IS_ATTENTION:
                        // Follow state comes from the server's isAttention flag. A value of 1
                        // means followed, and any other value or missing recommend info means not
                        // followed.
                        if (card.getDescription() != null && card.getDescription().recommendInfo != null) {
                            card.parseAttribute.isFollowed = card.getDescription().recommendInfo.isAttention ==1;
                        }else{
                            card.parseAttribute.isFollowed = false;
                        }
                        break;
                    case UIDS:
                        card.parseAttribute.isFollowed = AttentionCache.getInstance().isFollowing(userId);
                        break;
                    // Leaves isFollowed as it already is.
                    case NO_DEAL_ATTENTION:
                        break;
                }
            }
        }
    }

    /**
     * 转发卡通用处理
     * @param cardInfo
     * @param card
     * @param removeList
     * @return true: 无效卡片（已加入removeList）或原卡片已丢失
     */
    private static boolean parseRepostCard(String cardInfo, FollowingCard card, List<FollowingCard> removeList) {
        // Always replaces cardInfo with the parsed RepostFollowingCard. Returns true and adds the
        // card to removeList when the parse is null, or when the original is empty while item.miss
        // is 0. Otherwise it returns whether item is missing or item.miss is nonzero, meaning the
        // original is lost and should not be parsed.
        card.cardInfo = JSON.parseObject(cardInfo, RepostFollowingCard.class);
        RepostFollowingCard repostCard = (RepostFollowingCard) card.cardInfo;
        //过滤无效转发卡片
        if (repostCard == null || (TextUtils.isEmpty(repostCard.original) && repostCard.item != null && repostCard.item.miss == 0)) {
            removeList.add(card);
            return true;
        }
        return repostCard.item == null || repostCard.item.miss != 0;
    }

    /**
     * Selects how parseCards sets isFollowed. HAS_IS_ATTENTION reads isAttention from the card's
     * recommend info, UIDS looks the user up in AttentionCache, and NO_DEAL_ATTENTION leaves the
     * value untouched.
     */
    @Keep
    public enum AttentionType {
        HAS_IS_ATTENTION,
        UIDS,
        NO_DEAL_ATTENTION
    }
}
