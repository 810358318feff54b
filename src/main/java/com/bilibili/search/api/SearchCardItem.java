/*
 * Models a search card bound from JSON and turns its counters into the icon resources and text
 * shown on a secondary search page. Each public getter checks the inherited goTo value in the same
 * order (article, live, video, ticket or product, then the literal "pgc"), so the icon and text
 * methods stay paired for each kind of card. Any other goTo gives icon 0 and empty text. Ticket
 * and product cards show a styled price instead of a count, built from priceComplete or price.
 */
package com.bilibili.search.api;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import app.player.ResIds;
import app.player.CountFormatter4;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 搜索卡片
 */
public class SearchCardItem extends BaseSearchItem {

    @Nullable
    @JSONField(name = "badge")
    public String badge;

    @JSONField(name = "play")
    public int playCount;

    @JSONField(name = "online")
    public int onlineCount;

    @JSONField(name = "danmaku")
    public int danmakuCount;

    @JSONField(name = "reply")
    public int replyCount;

    @JSONField(name = "attentions")
    public int attentionCount;

    @JSONField(name = "required_number")
    public int requiredNumber;

    @JSONField(name = "price")
    public int price;

    @JSONField(name = "price_type")
    public int priceType;

    @JSONField(name = "price_complete")
    @Nullable
    public String priceComplete;

    /**
     * 搜索二级页面计数角标图标
     */
    public int getCountIconRes() {
        // Resource 0 means no icon: live, ticket, product and unrecognized goTo values all return
        // it.
        int resId = 0;
        if (GOTO.ARTICLE.getValue().equals(goTo)) {
            resId = ResIds.ResDrawables.ic_vector_info_comment_number;
        } else if (GOTO.LIVE.getValue().equals(goTo)) {
            resId = 0;
        } else if (GOTO.VIDEO.getValue().equals(goTo)) {
            resId = ResIds.ResDrawables.ic_vector_info_barrage_number;
        } else if (GOTO.TICKET.getValue().equals(goTo) || GOTO.PRODUCT.getValue().equals(goTo)) {
            resId = 0;
        } else if ("pgc".equals(goTo)) {
            resId = ResIds.ResDrawables.ic_vector_info_chase_number;
        }
        return resId;
    }

    /**
     * Pairs with getSecondaryText; ticket and product return 0 here even though getSecondaryText
     * can still give them a required-number line.
     */
    public int getSecondaryIconRes() {
        int resId = 0;
        if (GOTO.ARTICLE.getValue().equals(goTo)) {
            resId = ResIds.ResDrawables.ic_vector_info_watch_number;
        } else if (GOTO.LIVE.getValue().equals(goTo)) {
            resId = ResIds.ResDrawables.ic_search_info_popular;
        } else if (GOTO.VIDEO.getValue().equals(goTo)) {
            resId = ResIds.ResDrawables.ic_vector_info_play_number;
        } else if (GOTO.TICKET.getValue().equals(goTo) || GOTO.PRODUCT.getValue().equals(goTo)) {
            resId = 0;
        } else if ("pgc".equals(goTo)) {
            resId = ResIds.ResDrawables.ic_vector_info_play_number;
        }
        return resId;
    }

    /**
     * Counts go through CountFormatter4; for ticket and product a Spannable price is built
     * instead, which is why the return type is CharSequence.
     */
    public CharSequence getCountText(Context context) {
        CharSequence countText = "";
        if (GOTO.ARTICLE.getValue().equals(goTo)) {
            countText = CountFormatter4.formatCount(getArticlePlayCount());
        } else if (GOTO.LIVE.getValue().equals(goTo)) {
            countText = CountFormatter4.formatCount(getOnlineCount());
        } else if (GOTO.VIDEO.getValue().equals(goTo)) {
            countText = CountFormatter4.formatCount(getVideoPlayCount());
        } else if (GOTO.TICKET.getValue().equals(goTo) || GOTO.PRODUCT.getValue().equals(goTo)) {
            // isPriceLowest is true only when priceType is 1, which selects the lowest-price
            // string; any other priceType uses the plain price string.
            int resId = isPriceLowest() ? ResIds.ResStrings.search_trade_card_price_lowest
                    : ResIds.ResStrings.search_trade_card_price;
            String priceText = getPriceText();
            // Without a context the prefix is empty and the span step below is skipped, so an
            // empty builder is returned.
            String prefix = context != null ? context.getResources().getString(resId, priceText) : "";
            SpannableStringBuilder builder = new SpannableStringBuilder(prefix);
            if (context != null && context.getResources() != null) {
                // The enlarged span runs from index 1 to priceText.length() + 1, so the formatted
                // resource must place the price right after exactly one leading character, or
                // setSpan throws if the text is shorter; e.g. price 99 with an empty priceComplete
                // gives "99" and enlarges indexes 1 and 2, while the pink color covers the whole
                // prefix.
                builder.setSpan(new RelativeSizeSpan(1.4f), 1, priceText.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResIds.ResColors.daynight_color_theme_pink)),
                        0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            countText = builder;
        } else if ("pgc".equals(goTo)) {
            countText = CountFormatter4.formatCount(getPgcPlayCount());
        }
        return countText;
    }

    public CharSequence getSecondaryText(Context context) {
        CharSequence text = "";
        if (GOTO.ARTICLE.getValue().equals(goTo)) {
            text = CountFormatter4.formatCount(getReplyCount());
        } else if (GOTO.LIVE.getValue().equals(goTo)) {
            text = "";
        } else if (GOTO.VIDEO.getValue().equals(goTo)) {
            text = CountFormatter4.formatCount(getDanmakuCount());
        } else if (GOTO.TICKET.getValue().equals(goTo)) {
            // The required-number line appears only for a positive requiredNumber with a usable
            // context; ticket and product use different string resources around the same formatted
            // count.
            if (requiredNumber > 0 && context != null && context.getResources() != null) {
                text = context.getResources().getString(ResIds.ResStrings.search_ticket_require_number,
                        CountFormatter4.formatCount(requiredNumber));
            } else {
                text = "";
            }
        } else if (GOTO.PRODUCT.getValue().equals(goTo)) {
            if (requiredNumber > 0 && context != null && context.getResources() != null) {
                text = context.getResources().getString(ResIds.ResStrings.search_product_require_number,
                        CountFormatter4.formatCount(requiredNumber));
            } else {
                text = "";
            }
        } else if ("pgc".equals(goTo)) {
            text = CountFormatter4.formatCount(getAttentionCount());
        }
        return text;
    }

    /**
     * Article, video and pgc cards all read the same playCount field through separate getters.
     */
    private int getArticlePlayCount() {
        return playCount;
    }

    private int getReplyCount() {
        return replyCount;
    }

    private int getOnlineCount() {
        return onlineCount;
    }

    private int getVideoPlayCount() {
        return playCount;
    }

    private int getDanmakuCount() {
        return danmakuCount;
    }

    private int getPgcPlayCount() {
        return playCount;
    }

    private int getAttentionCount() {
        return attentionCount;
    }

    public String getPriceText() {
        // TextUtils.isEmpty treats null and "" alike, so a missing priceComplete falls back to the
        // integer price, e.g. price 128 gives "128".
        return TextUtils.isEmpty(priceComplete) ? String.valueOf(price) : priceComplete;
    }

    public boolean isPriceLowest() {
        return priceType == 1;
    }
}
