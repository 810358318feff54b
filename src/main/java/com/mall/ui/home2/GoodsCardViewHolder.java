/*
 * Binds one mall goods feed item to a card: cover image, a title with an optional colored pre-sale
 * prefix, price lines, tags, like count and an invalid-cover overlay. Every color and background
 * depends on the night-theme flag, which is read at bind time. The constructor looks up the child
 * views once, and bind() then fills them and installs a click listener for that item. A click goes
 * either to the TextSelectListener or through the global Router. Show and click events both pass
 * through reportCardEvent, whose target depends on sourceType.
 */
package com.mall.ui.home2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import app.player.ResourceIds10;
import app.player.StatisticsReporter;
import app.player.ThemePreferences;
import app.player.UiUtils;
import app.player.FormatUtils;

import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.router.Router;
import com.mall.base.ImageLoader;
import com.mall.base.context.MallContext;
import com.mall.base.context.MallUrlResolver;
import com.mall.domain.shop.FeedsItem;
import com.mall.ui.TextSelectListener;
import com.mall.ui.base.TipsViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页商品卡片
 */

public class GoodsCardViewHolder extends TipsViewHolder {
    /**
     * Read again on every bind() and also used by bindTags, so rebinding after a theme switch
     * restyles the whole card.
     */
    private boolean nightMode;
    private int sourceType = 0; //0: 首页  1：店铺首页商品 2：店铺全部商品
    /**
     * Defaults to true. When it is false, clicks open the link through the Router instead of
     * calling clickHandler.
     */
    private boolean routeToNative = true;
    /**
     * Only called when routeToNative is true.
     */
    private TextSelectListener clickHandler;

    private View containerView;
    private ScalableImageView coverView;
    private TextView nameView;
    private TextView priceView;
    private HomeGoodsTagLayout tagLayout;
    private TextView priceSymbolView;
    private TextView likerCountView;
    private View invalidCoverView;
    private TextView pricePrefixView;
    private TextView priceRangeView;
    private TextView briefView;
    private View nightCoverView;

    public GoodsCardViewHolder(View itemView, TextSelectListener clickHandler, int sourceType) {
        super(itemView);
        this.sourceType = sourceType;
        this.clickHandler = clickHandler;
        bindViews();
    }

    /**
     * Runs once from the constructor. bind() relies on every view found here being present in
     * itemView's layout.
     */
    private void bindViews() {
        containerView = itemView.findViewById(ResourceIds10.IdRes2.home_goods_item_container);
        coverView = (ScalableImageView) itemView.findViewById(ResourceIds10.IdRes2.feeds_goods_cover);
        nameView = (TextView) itemView.findViewById(ResourceIds10.IdRes2.goods_name);
        priceView = (TextView) itemView.findViewById(ResourceIds10.IdRes2.goods_price);
        priceSymbolView = (TextView) itemView.findViewById(ResourceIds10.IdRes2.goods_price_symbol);
        nightCoverView = itemView.findViewById(ResourceIds10.IdRes2.feed_goods_night_cover);
        tagLayout = (HomeGoodsTagLayout) itemView.findViewById(ResourceIds10.IdRes2.goods_tags);
        likerCountView = (TextView) itemView.findViewById(ResourceIds10.IdRes2.goods_liker_count);
        invalidCoverView = itemView.findViewById(ResourceIds10.IdRes2.feeds_goods_invalid_cover);
        pricePrefixView = (TextView) itemView.findViewById(ResourceIds10.IdRes2.goods_price_prefix);
        priceRangeView = (TextView) itemView.findViewById(ResourceIds10.IdRes2.goods_price_range);
        briefView = (TextView) itemView.findViewById(ResourceIds10.IdRes2.goods_brief);
    }

    public void setRouteToNative(boolean routeToNative) {
        this.routeToNative = routeToNative;
    }

    /**
     * A null item does nothing, so the card keeps the previous item's content and click listener.
     */
    public void bind(final FeedsItem item, final int eventIndex) {
        if (item == null) {
            return;
        }
        nightMode = ThemePreferences.isNightTheme(MallContext.getInstance().getApplication());

        // Only the first image URL is loaded. With no URLs the cover keeps whatever image it
        // already showed.
        if (item.imageUrls != null && item.imageUrls.size() > 0) {
            ImageLoader.loadImage(item.imageUrls.get(0), coverView);
        }

        // Example: preSaleTagName "ABC" gives preSaleTag "[ABC]" (length 5) and the text "[ABC] "
        // followed by the title. The span then colors characters 0 to 4 pink, or the night price
        // color in night mode.
        String preSaleTag = "";
        if (!TextUtils.isEmpty(item.preSaleTagName)) {
            preSaleTag = '[' + item.preSaleTagName + ']';
        }
        String allTitle = preSaleTag + ' ' + item.title;
        SpannableString ss = new SpannableString(allTitle);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(UiUtils.getColor(
                nightMode ? ResourceIds10.ColorRes2.mall_home_good_price_color_night : ResourceIds10.ColorRes2.pink));
        // Without a prefix the spannable is not used, and the plain title is shown; a null title
        // shows as empty text.
        if (!TextUtils.isEmpty(preSaleTag)) {
            ss.setSpan(foregroundColorSpan, 0, preSaleTag.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            nameView.setText(ss);
        } else {
            nameView.setText(FormatUtils.nullToEmpty(item.title));
        }

        bindTags(item);

        nightCoverView.setVisibility(nightMode ? View.VISIBLE : View.GONE);
        containerView.setBackgroundResource(
                nightMode ? ResourceIds10.DrawableRes.mall_home_card_bg_night : ResourceIds10.DrawableRes.mall_home_card_bg);
        // Setting the base color after setText keeps the prefix's own color, because a
        // ForegroundColorSpan overrides the view's text color.
        nameView.setTextColor(UiUtils.getColor(
                nightMode ? ResourceIds10.ColorRes2.mall_home_category_title_night : ResourceIds10.ColorRes2.mall_home_goods_title));
        pricePrefixView.setTextColor(UiUtils.getColor(
                nightMode ? ResourceIds10.ColorRes2.mall_home_good_price_color_night : ResourceIds10.ColorRes2.mall_home_good_price_color));
        priceView.setTextColor(UiUtils.getColor(
                nightMode ? ResourceIds10.ColorRes2.mall_home_good_price_color_night : ResourceIds10.ColorRes2.mall_home_good_price_color));
        priceSymbolView.setTextColor(UiUtils.getColor(
                nightMode ? ResourceIds10.ColorRes2.mall_home_good_price_color_night : ResourceIds10.ColorRes2.mall_home_good_price_color));
        briefView.setTextColor(UiUtils.getColor(
                nightMode ? ResourceIds10.ColorRes2.mall_common_hint_text_night : ResourceIds10.ColorRes2.color_light_gray));
        coverView.setBackgroundResource(nightMode ? ResourceIds10.DrawableRes.mall_home_img_common_bg_night : ResourceIds10.DrawableRes.mall_home_img_common_bg);

        // The prefix view is hidden when there is no prefix, so it takes no space beside the
        // price.
        if (!TextUtils.isEmpty(item.pricePrefix)) {
            pricePrefixView.setVisibility(View.VISIBLE);
            pricePrefixView.setText(item.pricePrefix);
        } else {
            pricePrefixView.setVisibility(View.GONE);
        }
        priceSymbolView.setText(item.priceSymbol);
        // The first priceDesc entry is the displayed price. A null or empty list blanks the price.
        if (item.priceDesc != null && item.priceDesc.size() > 0) {
            priceView.setText(item.priceDesc.get(0));
        } else {
            priceView.setText("");
        }
        if (item.brief != null) {
            briefView.setText(item.brief);
        } else {
            briefView.setText("");
        }
        // More than one priceDesc entry switches priceRangeView to the range label string. The
        // extra values themselves are never displayed.
        if (item.priceDesc != null && item.priceDesc.size() > 1) {
            priceRangeView.setText(ResourceIds10.StringRes2.mall_home_feed_good_price_range);
        } else {
            priceRangeView.setText("");
        }
        // hasEventLog is stored on the item itself, so the show event is reported once per item
        // object even when the card is rebound while scrolling.
        if (item.hasEventLog == 0) {
            reportCardEvent(ResourceIds10.StringRes2.mall_statistics_home_card_show, item, eventIndex);
            item.hasEventLog = 1;
        }
        bindLikerCount(item.likeCount);
        bindInvalidCover(item.saleOut);

        // Each bind replaces the previous listener with one that captures this item and
        // eventIndex.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (routeToNative) {
                    // This path passes jumpUrlForNa to the handler even when it is empty.
                    clickHandler.onTextSelected(item.jumpUrlForNa);
                } else {
                    // With an empty URL nothing is opened, but the click is still reported below.
                    if (!TextUtils.isEmpty(item.jumpUrlForNa)) {
                        Bundle bundle = new Bundle();
                        String innerUrl = Uri.parse(item.jumpUrlForNa).getQueryParameter("url");
                        String jumpUrl = item.jumpUrlForNa;
                        if (innerUrl != null) {
                            Uri uri = Uri.parse(innerUrl);
                            Uri newUri = uri.buildUpon().appendQueryParameter("msource", "use_center_card").build();
                            jumpUrl = MallUrlResolver.replaceQueryParam(item.jumpUrlForNa, "url", newUri.toString());
                        }
                        bundle.putString("uri", jumpUrl);
                        // The router's result is cast to Intent. A null result returns from
                        // onClick before the click report, so that click is not counted.
                        Intent intent = (Intent) Router.getGlobal().withContext(itemView.getContext()).withExtras(bundle).open("action://mall//resolve-uri/");
                        if (intent == null) {
                            return;
                        }
                        itemView.getContext().startActivity(intent);
                    }
                }
                // Reached after both routing branches, except when the Router returned no Intent.
                reportCardEvent(ResourceIds10.StringRes2.mall_statistics_home_card_click, item, eventIndex);
            }
        });
    }

    /**
     * Tags are appended in a fixed order: item tags with fixed colors, then recommend tags, then
     * marketing tags, whose colors follow nightMode. When none of the three lists has entries, an
     * empty list is passed, and that hides the tag layout.
     */
    private void bindTags(FeedsItem item) {
        boolean hasTags =
                (item.marketingTagNames != null && item.marketingTagNames.size() > 0) ||
                        (item.itemTagNames != null && item.itemTagNames.size() > 0) ||
                        (item.recommendTagNames != null && item.recommendTagNames.size() > 0);
        List<HomeGoodsTagLayout.TagItem> tags = new ArrayList<>();
        if (hasTags) {
            tags = HomeGoodsTagLayout.addTags(tags, item.itemTagNames,
                    ResourceIds10.ColorRes2.mall_goods_overseas_tag_color, ResourceIds10.DrawableRes.mall_goods_overseas_tag_bg);
            int pinkColor = nightMode ? ResourceIds10.ColorRes2.mall_home_pink_night : ResourceIds10.ColorRes2.mall_goods_recommend_tag_color;
            int bacKgroundDrawable = nightMode ? ResourceIds10.DrawableRes.mall_home_picture_tag_color_night : ResourceIds10.DrawableRes.mall_home_picture_tag_color;
            tags = HomeGoodsTagLayout.addTags(tags, item.recommendTagNames, pinkColor, bacKgroundDrawable);
            int marketingColor = nightMode ? ResourceIds10.DrawableRes.mall_goods_marketing_tag_bg_night : ResourceIds10.DrawableRes.mall_goods_marketing_tag_bg;
            tags = HomeGoodsTagLayout.addTags(tags, item.marketingTagNames, ResourceIds10.ColorRes2.white, marketingColor);
            tagLayout.setItemTags(tags);
        } else {
            tagLayout.setItemTags(tags);
        }
    }

    /**
     * Only sourceType 0 sends item details through HomeReporter. Types 1 and 2 ignore messageRes
     * and send a fixed shop event with no parameters, so shows and clicks report the same event.
     * Any other value reports nothing.
     */
    private void reportCardEvent(@StringRes int messageRes, FeedsItem item, final int eventIndex) {
        if (sourceType == 0) {
            HomeReporter.reportItemEvent(messageRes, item, eventIndex);
        } else if (sourceType == 1) {
            StatisticsReporter.reportEvent(ResourceIds10.StringRes2.mall_statistics_shop_detail_shop_index_product, null);
        } else if (sourceType == 2) {
            StatisticsReporter.reportEvent(ResourceIds10.StringRes2.mall_statistics_shop_detail_shop_allproduct_product, null);
        }
    }

    /**
     * Zero or negative counts hide the label. A positive count is formatted by
     * FormatUtils.formatCount and followed by a suffix saying that many people want the item.
     */
    private void bindLikerCount(long likerCount) {
        if (likerCount > 0) {
            likerCountView.setVisibility(View.VISIBLE);
            String countText = FormatUtils.formatCount(likerCount, "0") + "人想要";
            likerCountView.setText(countText);
        } else {
            likerCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Only status 1 shows the invalid-cover overlay; any other value hides it.
     */
    private void bindInvalidCover(int status) {
        invalidCoverView.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
    }
}
