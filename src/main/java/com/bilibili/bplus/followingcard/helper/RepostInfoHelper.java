/*
 * Builds the RepostInfo shown when a feed card is reposted. The shared cover, title, ids and type
 * come from the card. When the card is itself a repost, a "//@name:" quote of the reposter's text
 * is put in front. buildRepostContent produces that quoted text and its control ranges: it copies
 * the given ranges and shifts them past the prefix, then adds an @ range for the reposter's uid
 * plus vote and emoji extras.
 */
package com.bilibili.bplus.followingcard.helper;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.bplus.followingcard.R;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.api.entity.ExtensionJson;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.FollowingContent;
import com.bilibili.bplus.followingcard.api.entity.FollowingDisplay;
import com.bilibili.bplus.followingcard.api.entity.PublishExtension;
import com.bilibili.bplus.followingcard.api.entity.RepostInfo;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard;
import com.bilibili.bplus.followingcard.widget.span.VoteSpan;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class RepostInfoHelper {

    /**
     * Parses the card JSON; for a repost card the nested card string is parsed again into
     * RepostFollowingCard before building. The given cover and name overwrite whatever the JSON
     * held.
     */
    public static RepostInfo parseRepostInfo(Context context, String repostJson, String cover, String defaultName) {
        FollowingCard card = JSON.parseObject(repostJson, FollowingCard.class);
        if (card.isRepostCard()) {
            card.cardInfo = JSON.parseObject(card.card, RepostFollowingCard.class);
        }
        card.userName = defaultName;
        card.cover = cover;
        return buildRepostInfo(context, card);
    }

    /**
     * In this variant the quoted text comes from originCard's content while the shared fields come
     * from repostFollowingCard, and only the dynamic id is read from originCard's description. If
     * originCard.cardInfo is not a RepostFollowingCard, the cast fails, a warning is logged and
     * content stays null.
     */
    public static RepostInfo buildRepostInfo(Context context, FollowingCard repostFollowingCard, FollowingCard originCard) {
        if (repostFollowingCard == null) {
            return null;
        }

        RepostInfo.Builder builder = new RepostInfo.Builder();
        FollowingContent content = null;
        String uName = repostFollowingCard.getSharedUserName();

        try {
            RepostFollowingCard card = ((RepostFollowingCard) originCard.cardInfo);
            // Content is built only when both the author and the item exist; otherwise the info
            // carries no quoted text.
            if (card.user != null && card.item != null) {
                content = buildRepostContent(context, card.user.uid, card.user.name, card.item.content,
                        card.item.ctrl, repostFollowingCard.display, repostFollowingCard.extension);
            }
        } catch (ClassCastException e) {
            BLog.w("T value try to RepostFollowingCard failed");
        }

        builder.withContent(content)
                .withCover(repostFollowingCard.getShareCover())
                .withDescription(repostFollowingCard.getShareTitle())
                .withOriginalId(repostFollowingCard.getBusinessId())
                .withUid(repostFollowingCard.getUserId())
                .withName(uName)
                .withDynamicId(originCard.description.dynamicId)
                .withType(repostFollowingCard.getType())
                .withSpecialType(repostFollowingCard.getSpecialType());

        return builder.build();
    }

    public static RepostInfo buildRepostInfo(Context context, FollowingCard card) {
        if (card == null) {
            return null;
        }

        RepostInfo.Builder builder = new RepostInfo.Builder();

        FollowingContent content = null;
        // The shared user name is the default, and it is replaced below by the origin author's
        // name when that name is present and non-empty.
        String uName = card.getSharedUserName();
        if (card.isRepostCard() && card.cardInfo instanceof RepostFollowingCard) {
            RepostFollowingCard repostFollowingCard = ((RepostFollowingCard) card.cardInfo);
            if (repostFollowingCard.user != null && repostFollowingCard.item != null) {
                content = buildRepostContent(context, repostFollowingCard.user.uid, repostFollowingCard.user.name, repostFollowingCard.item.content,
                        repostFollowingCard.item.ctrl, card.display, card.extension);
            }
            if (repostFollowingCard.originUser != null &&
                    repostFollowingCard.originUser.info != null &&
                    !TextUtils.isEmpty(repostFollowingCard.originUser.info.name)) {
                uName = repostFollowingCard.originUser.info.name;
            }
        }

        builder.withContent(content)
                .withCover(card.getShareCover())
                .withDescription(card.getShareTitle())
                .withOriginalId(card.getBusinessId())
                .withUid(card.getUserId())
                .withName(uName)
                .withType(card.getType())
                .withEmojiInfo(card.getOriginEmojiInfo())
                .withDynamicId(card.getDynamicId())
                .withSpecialType(card.getSpecialType())
        ;

        return builder.build();
    }

    private static FollowingContent buildRepostContent(Context context, long uid, String nickname, String content,
                                                       List<ControlIndex> controlIndexList,
                                                       FollowingDisplay display, ExtensionJson extension) {

        FollowingContent repostContent = new FollowingContent();

        ControlIndex uidControlIndex = null;
        String repostAt = null;
        if (!TextUtils.isEmpty(nickname)) {
            repostAt = "//@" + nickname + ":";
            repostContent.text = repostAt
                    + (TextUtils.isEmpty(content) ? context.getString(R.string.following_repost) : content);

            uidControlIndex = new ControlIndex();
            uidControlIndex.mLength = nickname.length() + 1;
            uidControlIndex.mLocation = "//".length();
            uidControlIndex.mData = String.valueOf(uid);
        } else {
            String realContent = TextUtils.isEmpty(content) ? context.getString(R.string.following_repost) : content;
            repostContent.text = realContent;
        }

        if (controlIndexList != null) {
            repostContent.controlIndexs = new ArrayList<>();
            for (ControlIndex item : controlIndexList) {
                // Each range is added as the object ControlIndex.fromJsonString builds from its
                // JSON form, and the shift below applies to those objects.
                repostContent.controlIndexs.add(ControlIndex.fromJsonString(item.toJsonString()));
            }
        }

        if (repostContent.controlIndexs != null) {
            // Ranges are shifted only when a prefix was added; with no nickname the text is the
            // bare content and the offsets already match.
            if (uidControlIndex != null) {
                for (ControlIndex item : repostContent.controlIndexs) {
                    item.mLocation += repostAt.length();
                }
                repostContent.controlIndexs.add(uidControlIndex);
            }
        } else {
            if (uidControlIndex != null) {
                repostContent.controlIndexs = new ArrayList<>();
                repostContent.controlIndexs.add(uidControlIndex);
            }
        }

        // A vote becomes a vote config that holds only its id, and a from block supplies the emoji
        // type; either one creates the extension when it is missing.
        if (extension != null) {
            if (extension.vote != null) {
                repostContent.extension = new PublishExtension();
                repostContent.extension.voteCfg = new VoteSpan.VoteCfg();
                repostContent.extension.voteCfg.voteId = extension.vote.getVoteId();
            }
            if (extension.from != null) {
                if (repostContent.extension == null) {
                    repostContent.extension = new PublishExtension();
                }
                repostContent.extension.emojiType = extension.from.emojiType;
            }
        }

        // Emoji details are taken from display, not from extension.
        if (display != null && display.emojiInfo != null) {
            if (repostContent.extension == null) {
                repostContent.extension = new PublishExtension();
            }
            repostContent.emojiDetails = display.emojiInfo.emojiDetails;
        }
        return repostContent;
    }


}
