/*
 * Turns card text into styled text and handles taps on it. Building has two stages. First, when a
 * list of control indexes is given, ControlSpans turns mentions, lottery marks and vote marks into
 * spans. Then renderText adds emoticons, links and topics, each pass taking the text returned by
 * the one before. createSpanClickListener returns one listener for a card's spans; it dispatches
 * on the tapped span's class and ControlIndex type, reports trace events and opens the matching
 * page. The has and describe methods inspect finished text and name which span kinds it holds.
 */
package com.bilibili.bplus.followingcard.helper;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;

import app.player.EmoticonImageSpan;
import app.player.EmoticonSpanHelper;
import app.player.ErrorReporter2;
import app.player.CardRouter;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bplus.baseplus.widget.span.TopicTagSpan;
import com.bilibili.bplus.baseplus.widget.span.TopicSpanHelper;
import com.bilibili.bplus.baseplus.widget.span.TopicTag;
import com.bilibili.bplus.baseplus.widget.span.TouchableSpan;
import com.bilibili.bplus.emoji.EmojiDetail;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.api.entity.ExtensionJson;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.PublishExtension;
import com.bilibili.bplus.followingcard.api.entity.TextHolder;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard;
import com.bilibili.bplus.followingcard.card.goodsCard.GoodsCardHelper;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingReportPageInfo;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.trace.TraceTagMapper;
import com.bilibili.bplus.followingcard.widget.span.PlainControlSpan;
import com.bilibili.bplus.followingcard.widget.span.VoteSpan;

import java.util.List;

public class FollowingSpanHelper extends TopicSpanHelper {
    /**
     * Plain variant: passes no extension and card type 0, and goes through the ordinary
     * ControlSpans.buildSpans path.
     */
    public static CharSequence buildText(Context context, View view, CharSequence source,
                                         List<ControlIndex> atList,
                                         List<EmojiDetail> emojiList,
                                         TouchableSpan.SpanClickListener spanClickListener) {
        return buildTextWithExtension(context, view, source, atList, null, emojiList, spanClickListener, 0);
    }

    /**
     * Same defaults as buildText, but control indexes go through ControlSpans.buildLotterySpans.
     */
    public static CharSequence buildTextWithLinks(Context context, View view,
                                                  CharSequence source,
                                                  List<ControlIndex> atList,
                                                  @Nullable List<EmojiDetail> emojiList,
                                                  TouchableSpan.SpanClickListener spanClickListener) {
        return buildTextWithLinksAndExtension(context, view, source, atList, null, emojiList, spanClickListener, 0);
    }

    /**
     * A null atList skips control spans entirely and passes source straight on. The emoticon, link
     * and topic passes still run.
     */
    public static CharSequence buildTextWithExtension(Context context, View view,
                                                      CharSequence source,
                                                      List<ControlIndex> atList,
                                                      PublishExtension extension,
                                                      List<EmojiDetail> emojiList,
                                                      TouchableSpan.SpanClickListener spanClickListener,
                                                      int cardType) {
        CharSequence atSpan;

        if (atList == null) {
            atSpan = source;
        } else {
            atSpan = ControlSpans.buildSpans(context, source, atList, extension, spanClickListener, cardType);
        }

        return renderText(context, atSpan, view, emojiList, spanClickListener, cardType);
    }

    /**
     * Emoticons from emojiList are applied first, then links via LinkSpanHelper, then topics via
     * linkTopics. Each pass gets the previous result, and spanClickListener and cardType are
     * passed on to the link and topic passes.
     */
    private static CharSequence renderText(Context context, CharSequence atSpan, View view,
                                           List<EmojiDetail> emojiList, TouchableSpan.SpanClickListener spanClickListener, int cardType) {
        CharSequence emojiText = EmoticonSpanHelper
                .getInstance(context)
                .formatEmojiTextWithList(view, atSpan, emojiList);
        emojiText = LinkSpanHelper.linkify(context, emojiText, spanClickListener, cardType);
        emojiText = linkTopics(context, emojiText, spanClickListener, cardType);
        return emojiText;
    }

    /**
     * Differs from buildTextWithExtension only in calling ControlSpans.buildLotterySpans.
     */
    public static CharSequence buildTextWithLinksAndExtension(Context context, View view,
                                                              CharSequence source,
                                                              List<ControlIndex> atList,
                                                              PublishExtension extension,
                                                              List<EmojiDetail> emojiList,
                                                              TouchableSpan.SpanClickListener spanClickListener,
                                                              int cardType) {
        CharSequence atSpan;
        if (atList == null) {
            atSpan = source;
        } else {
            atSpan = ControlSpans.buildLotterySpans(context, source, atList, extension, spanClickListener, cardType);
        }
        return renderText(context, atSpan, view, emojiList, spanClickListener, cardType);
    }

    /**
     * Searches the whole text, from 0 to its length, for spans of the given type.
     */
    public static <T> T[] getSpansOf(SpannableStringBuilder text, Class<T> type) {
        return text.getSpans(0, text.length(), type);
    }

    /**
     * The captured card, extension and author values are read only when a span is tapped. cardType
     * picks the trace event names: 2 reports the detail events and any other value the card
     * events. Type 4 also tags the topic page report with "topic".
     */
    public static TouchableSpan.SpanClickListener createSpanClickListener(final Context context,
                                                                          final int cardType,
                                                                          final FollowingCard card,
                                                                          final ExtensionJson extension,
                                                                          final long cardAuthorUid,
                                                                          final String cardAuthorFace,
                                                                          final long cardCreateTime,
                                                                          final String cardTitle) {
        TouchableSpan.SpanClickListener spanClickListener = new TouchableSpan.SpanClickListener() {
            @Override
            public void onSpanClick(Object span) {
                // Spans of other classes, and ControlIndex types other than 1 to 3, are ignored.
                if (span != null) {
                    if (span instanceof ControlIndex) {
                        ControlIndex controlIndex = (ControlIndex) span;
                        // Type 1: mData holds the user id. A value that does not parse as a long
                        // is sent to ErrorReporter2 and nothing opens. The click event is reported
                        // only when card is non-null.
                        if (controlIndex.mType == 1) {
                            try {
                                if (card != null) {
                                    FollowingTraceReporter.reportDynamicEvent(
                                            FollowDynamicEvent.Builder.eventId("dt_at_click").followingCard(card).build());
                                }
                                CardRouter.openAuthorSpace(context, Long.valueOf(controlIndex.mData));
                            } catch (NumberFormatException e) {
                                ErrorReporter2.report(e);
                            }
                        } else if (controlIndex.mType == 2) {
                            // Type 2: for original type 4 the business id is the original card id;
                            // for other types it is the card's business id as text.
                            final int businessType = card.getOriginalType();
                            String businessId = businessType == 4 ? card.getOriginalCardId() : String.valueOf(card.getBusinessId());
                            // Without a description, nothing is reported or opened for a lottery
                            // tap.
                            if (card.description != null) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("uid", Long.valueOf(cardAuthorUid));
                                jsonObject.put("face", cardAuthorFace);
                                jsonObject.put("name", card.userName);
                                // A cardCreateTime of 0 falls back to the description's timeStamp:
                                // 0 and 1500 give 1500, while 900 and 1500 give 900.
                                jsonObject.put("create_time", Long.valueOf(cardCreateTime == 0 ? card.description.timeStamp : cardCreateTime));
                                jsonObject.put("content", cardTitle);
                                // cover_img is left out for original type 4, the same type that
                                // uses the original card id.
                                if (card.getOriginalType() != 4) {
                                    jsonObject.put("cover_img", card.cover);
                                }

                                String cardDetail = jsonObject.toString();

                                if (cardType == 2) {
                                    FollowingTraceReporter.reportDynamicEvent(
                                            FollowDynamicEvent.Builder.eventId("dt_detail_lottery_click").followingCard(card).msg("").build());
                                }
                                GoodsCardHelper.reportAdClick(card, "dynamic_text_lottery");

                                // The JSON card summary is URI-encoded before it is appended as
                                // the card parameter, so its quotes and braces stay intact in the
                                // query.
                                String uri = "https://t.feed.example/lottery/h5/index/#/result?business_id=" + businessId +
                                        "&business_type=" + businessType +
                                        "&card=" + Uri.encode(cardDetail);
                                CardRouter.openUriBiliOnly(context, uri, 0);
                            }
                        } else if (controlIndex.mType == 3) {
                            // 投票
                            long voteId = 0;
                            if (extension != null && extension.vote != null) {
                                voteId = extension.vote.getVoteId();
                            } else if (card.isRepostCard()) {
                                if (card.cardInfo != null) {
                                    RepostFollowingCard repostFollowingCard = (RepostFollowingCard) card.cardInfo;
                                    // For a repost, the vote is read from the inner
                                    // RepostFollowingCard's extension; a missing extension or vote
                                    // gives 0.
                                    voteId =
                                            repostFollowingCard.extension != null && repostFollowingCard.extension.vote != null ? repostFollowingCard.extension.vote.getVoteId() : 0;
                                }
                            } else if (card.extension != null && card.extension.vote != null) {
                                voteId = card.extension.vote.getVoteId();
                            }

                            if (cardType == 2) {
                                FollowingTraceReporter.reportDynamicEvent(
                                        FollowDynamicEvent.Builder.eventId("dt_detail_poll_click").followingCard(card).msg("").build());
                            } else {
                                FollowingTraceReporter.reportDynamicEvent(
                                        FollowDynamicEvent.Builder.eventId("dt_card_poll_click").followingCard(card).build());
                            }
                            GoodsCardHelper.reportAdClick(card, "dynamic_text_vote");
                            String uri = "https://t.feed.example/vote/h5/index/#/result?vote_id=" + voteId + "&dynamic_id=" + card.getDynamicId();
                            CardRouter.openUriBiliOnly(context, uri, 0);
                        }
                    } else if (span instanceof TextHolder) {
                        // A plain link span carries its target in TextHolder.value. The ad click
                        // is reported before LinkRouter opens the link.
                        GoodsCardHelper.reportAdClick(card, "dynamic_text_link");
                        LinkRouter.openLink(context, ((TextHolder) span).value);
                    } else if (span instanceof TopicTag) {
                        // Every '#' is removed, so "#abc#" opens topic "abc". The stripped title
                        // is also sent in the page report.
                        String topicTitle = ((TopicTag) span).topic.replace("#", "");
                        TopicRouter.openTopic(context, card, topicTitle, "card");
                        if (cardType == 2) {
                            FollowingTraceReporter.reportDynamicEvent(
                                    FollowDynamicEvent.Builder.eventId("dt_detail_topic_click").followingCard(card).msg("").build());
                        } else {
                            FollowingTraceReporter.reportDynamicEvent(
                                    FollowDynamicEvent.Builder.eventId("dt_card_topic_click").followingCard(card).build());
                        }
                        // args1 stays empty unless cardType is 4.
                        String originalType = "";
                        if (cardType == 4) {
                            originalType = "topic";
                        }
                        // The jump-from code comes from TraceTagMapper for this cardType and card.
                        FollowingTraceReporter.reportPageInfo(
                                new FollowingReportPageInfo("dt_topic_page").setPageTabRefMsg("", "", topicTitle)
                                        .setJumpFrom(TraceTagMapper.pageTabCode(cardType, card)).setArgs1(originalType));
                    }
                }
            }
        };
        return spanClickListener;
    }

    /**
     * Counts only TopicTagSpan.
     */
    public static boolean hasTouchableSpans(CharSequence source) {
        // Wraps source in a SpannableString so any CharSequence can be searched; plain text has no
        // spans and gives false.
        SpannableString spannableText = new SpannableString(source);
        TopicTagSpan[] spans = spannableText.getSpans(0, source.length(), TopicTagSpan.class);
        return spans != null && spans.length > 0;
    }

    /**
     * describeSpans reports PlainControlSpan as "at;".
     */
    public static boolean hasFollowingWidgetSpans(CharSequence source) {
        SpannableString spannableText = new SpannableString(source);
        PlainControlSpan[] spans = spannableText.getSpans(0, source.length(), PlainControlSpan.class);
        return spans != null && spans.length > 0;
    }

    public static boolean hasEmotionSpans(CharSequence source) {
        SpannableString spannableText = new SpannableString(source);
        EmoticonImageSpan[] spans = spannableText.getSpans(0, source.length(), EmoticonImageSpan.class);
        return spans != null && spans.length > 0;
    }

    /**
     * Appends one tag for each kind found, in a fixed order, each ending in ';'. Text with a topic
     * and an emoticon gives "topics;emotion;", and text with none of the kinds gives "".
     */
    public static String describeSpans(CharSequence source) {
        String codeGroup = "";
        if (hasTouchableSpans(source)) {
            codeGroup += "topics;";
        }
        if (hasFollowingWidgetSpans(source)) {
            codeGroup += "at;";
        }
        if (hasEmotionSpans(source)) {
            codeGroup += "emotion;";
        }
        // getSpansOf accepts only a SpannableStringBuilder, so the VoteSpan check works on this
        // copy.
        SpannableStringBuilder spannableText = new SpannableStringBuilder(source);
        VoteSpan[] spans = FollowingSpanHelper.getSpansOf(spannableText, VoteSpan.class);
        if (spans != null && spans.length > 0) {
            codeGroup += "poll;";
        }
        return codeGroup;
    }

    public static SpannableString toSpannableString(CharSequence charSequence) {
        // An existing SpannableString is returned as the same object, so spans set on the result
        // also appear on the caller's text. Any other text is copied.
        return charSequence instanceof SpannableString ? (SpannableString) charSequence : new SpannableString(charSequence);
    }
}
