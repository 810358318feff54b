/*
 * Binds one show feed item to a card with a cover, name, tags, price, price-range note, location,
 * date range and want count, and reports taps and exposure. bind stores the bean and position,
 * looks up the child views, fills them in bindContent, sets the click listener and applies the
 * theme last. bindContent sets the nightMode field first, because bindTags and applyTheme read it.
 * A layout-change listener, replaced on every bind, hides the want count unless it sits fully
 * right of the price and price-range views. formatTimeRange can hide the location view, so it runs
 * after the location is filled.
 */
package app.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.mall.base.ImageLoader;
import com.mall.base.context.MallContext;
import com.mall.domain.home2.bean.HomeFeedTemplateIdEnum;
import com.mall.domain.home2.bean.HomeFeedsListBean;
import com.mall.ui.base.MallBaseFragment;
import com.bilibili.lib.bilipay.ui.widget.BilipayImageView;
import com.mall.ui.base.TipsViewHolder;
import com.mall.ui.base.ViewTintUtils;
import com.mall.ui.home2.HomeGoodsTagLayout;
import com.mall.ui.home2.HomeReporter;

import java.util.ArrayList;
import java.util.List;

public class ShowCardHolder extends TipsViewHolder {
    private BilipayImageView coverImage;
    private MallBaseFragment fragment;
    private int position;
    private boolean enabled = true;

    private Context context;
    private TextView nameView;
    private TextView timeView;
    private TextView locationView;
    private TextView pricePrefixView;
    private TextView priceView;
    private TextView likerCountView;
    private TextView priceRangeView;
    private HomeGoodsTagLayout tagLayout;
    private TextView priceSymbolView;
    private HomeFeedsListBean feed;
    private int sourceType;
    /**
     * Kept so the previous bind's listener can be removed before a new one is added; otherwise a
     * listener from every earlier bind would stay on the reused item view.
     */
    private View.OnLayoutChangeListener wantLayoutListener;

    /**
     * Child views are not looked up here; bindViews does that at the start of each bind, so no
     * view field may be used before the first bind.
     */
    public ShowCardHolder(MallBaseFragment fragment, View itemView, int sourceType) {
        super(itemView);
        this.context = itemView.getContext();
        this.fragment = fragment;
        this.sourceType = sourceType;
    }

    /**
     * A null bean returns before any view is touched. The click listener captures this bind's bean
     * and pos, opens the link before reporting, and needs fragment to be non-null.
     */
    public void bind(final HomeFeedsListBean bean, final int pos) {
        if (bean == null) {
            return;
        }
        feed = bean;
        this.position = pos;
        // bindViews
        bindViews();
        // bindContent
        bindContent(bean);
        itemView.setOnClickListener(v -> {
            //跳转
            fragment.openUrl(bean.getJumpUrlForNa());
            HomeReporter.reportFeedExposure(R.string.mall_statistics_home_card_click, bean, pos, sourceType);
            HomeReporter.reportFeedClick(R.string.mall_statistics_home_card_click_v3, bean, pos, sourceType, 101);
        });
        // Runs last because it colors the views bindViews just looked up and reads the nightMode
        // set in bindContent.
        applyTheme(itemView);

    }

    private void bindViews() {
        coverImage = itemView.findViewById(R.id.feeds_show_cover);
        nameView = itemView.findViewById(R.id.tv_show_name);
        priceView = itemView.findViewById(R.id.tv_show_price);
        priceSymbolView = itemView.findViewById(R.id.show_price_symbol);
        tagLayout = itemView.findViewById(R.id.show_tags);
        likerCountView = itemView.findViewById(R.id.show_liker_count);
        pricePrefixView = itemView.findViewById(R.id.show_price_prefix);
        priceRangeView = itemView.findViewById(R.id.show_price_range);
        timeView = itemView.findViewById(R.id.tv_show_time);
        locationView = itemView.findViewById(R.id.tv_show_location);
    }

    /**
     * Set at the start of bindContent and read by bindTags and applyTheme.
     */
    private boolean nightMode;

    private void bindContent(HomeFeedsListBean bean) {
        nightMode = ThemePreferences.isNightTheme(MallContext.getInstance().getApplication());
        // Only the first URL is used. With none, the image is cleared so a reused view does not
        // keep the previous item's cover.
        if (bean.getImageUrls() != null && bean.getImageUrls().size() > 0) {
            ImageLoader.loadImage(bean.getImageUrls().get(0), coverImage);
        } else {
            coverImage.setImageDrawable(null);
        }

        // An empty title clears the text. The same holds for the price symbol below.
        if (!TextUtils.isEmpty(bean.getTitle())) {
            nameView.setText(FormatUtils.nullToEmpty(bean.getTitle()));
            nameView.getPaint().setFakeBoldText(true);
        } else {
            nameView.setText("");
        }

        bindTags(bean);
        if (!TextUtils.isEmpty(bean.getPricePrefix())) {
            pricePrefixView.setVisibility(View.VISIBLE);
            pricePrefixView.setText(bean.getPricePrefix());
        } else {
            pricePrefixView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bean.getPriceSymbol())) {
            priceSymbolView.setText(bean.getPriceSymbol());
        } else {
            priceSymbolView.setText("");
        }
        // Only the first price string is shown. When it contains a dot, the dot and everything
        // after it are drawn at 12sp; e.g. "99.50" keeps "99" at the view's size and shrinks
        // ".50".
        if (bean.getPriceDesc() != null && bean.getPriceDesc().size() > 0) {
            priceView.setVisibility(View.VISIBLE);
            String priceStr = bean.getPriceDesc().get(0);
            if (priceStr.contains(".")) {
                int indexStart = priceStr.indexOf(".");
                SpannableString spannableString = new SpannableString(priceStr);
                spannableString.setSpan(new AbsoluteSizeSpan(UiUtils.sp2px(MallContext.getInstance().getApplication(), 12)), indexStart, priceStr.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                priceView.setText(spannableString);

            } else {
                priceView.setText(priceStr);
            }
        } else {
            priceView.setVisibility(View.GONE);
        }
        // A second price entry shows the range note, unless the template id equals the GOOD value;
        // with zero or one entry the note is hidden.
        if (bean.getPriceDesc() != null && bean.getPriceDesc().size() > 1) {
            if (bean.getTemplateId().equals(HomeFeedTemplateIdEnum.GOOD.getValue())) {
                priceRangeView.setVisibility(View.GONE);
            } else {
                priceRangeView.setVisibility(View.VISIBLE);
                priceRangeView.setText(R.string.mall_home_feed_good_price_range);
            }
        } else {
            priceRangeView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bean.getProvinceName())) {
            locationView.setVisibility(View.VISIBLE);
            locationView.setText(bean.getProvinceName());
        } else {
            locationView.setVisibility(View.GONE);
        }

        // The date line shows when either time is nonzero, so a zero start with a nonzero end
        // still goes through formatTimeRange.
        if (bean.getStartTime() != 0 || bean.getEndTime() != 0) {
            final long startTime = bean.getStartTime();
            final long endTime = bean.getEndTime();
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(formatTimeRange(startTime, endTime));
        } else {
            timeView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(bean.getWant())) {
            likerCountView.setVisibility(View.VISIBLE);
            likerCountView.setText(bean.getWant());
        } else {
            likerCountView.setVisibility(View.GONE);
        }
        // Drops the listener added by the previous bind before the field is overwritten.
        itemView.removeOnLayoutChangeListener(wantLayoutListener);
        wantLayoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // After each layout, the want count stays only if both the range view and the
                // price view end left of its left edge. Otherwise it is hidden, overriding the
                // visibility set just above. The text comes from the bean captured at this bind.
                if (priceRangeView.getRight() < likerCountView.getLeft() && priceView.getRight() < likerCountView.getLeft()) {
                    if (!TextUtils.isEmpty(bean.getWant())) {
                        likerCountView.setVisibility(View.VISIBLE);
                        likerCountView.setText(bean.getWant());
                    } else {
                        likerCountView.setVisibility(View.GONE);
                    }
                } else {
                    likerCountView.setVisibility(View.GONE);
                }
            }
        };
        itemView.addOnLayoutChangeListener(wantLayoutListener);

    }

    /**
     * Builds the tag list in a fixed order: first the standalone tag name. Then, if any of the
     * four tag groups is present, the type-and-limit tag, marketing tags, item tags and recommend
     * tags are added. The group check only decides whether all four are passed to the tag helpers;
     * any single list or name may still be null or empty there. Item tags use the same colors in
     * both modes.
     */
    private void bindTags(HomeFeedsListBean bean) {
        List<HomeGoodsTagLayout.TagItem> tagItem = new ArrayList<>();
        if (!TextUtils.isEmpty(bean.getTagName())) {
            int color = nightMode ? R.color.mall_home_pink_night : R.color.mall_goods_recommend_tag_color;
            tagItem = HomeGoodsTagLayout.addTag(tagItem, bean.getTagName(), color,
                    nightMode ? R.drawable.mall_home_picture_tag_color_night : R.drawable.mall_home_picture_tag_color);
        }
        if (bean.getTags() != null && ((bean.getTags().getMarketingTagNames() != null && bean.getTags().getMarketingTagNames().size() > 0)
                || (bean.getTags().getItemTagNames() != null && bean.getTags().getItemTagNames().size() > 0)
                || (bean.getTags().getRecommendTagNames() != null && bean.getTags().getRecommendTagNames().size() > 0)
                || bean.getTags().getTypeAndLimitTagName() != null)) {
            int color = nightMode ? R.color.mall_home_pink_night : R.color.mall_goods_recommend_tag_color;
            tagItem = HomeGoodsTagLayout.addTag(tagItem, bean.getTags().getTypeAndLimitTagName(), color,
                    nightMode ? R.drawable.mall_home_picture_tag_color_night : R.drawable.mall_home_picture_tag_color);
            int normalColor = nightMode ? R.drawable.mall_goods_marketing_tag_bg_night : R.drawable.mall_goods_marketing_tag_bg;
            int normalColor2 = nightMode ? R.color.white_alpha50 : R.color.white;
            tagItem = HomeGoodsTagLayout.addTags(tagItem, bean.getTags().getMarketingTagNames(), normalColor2,
                    normalColor);
            tagItem = HomeGoodsTagLayout.addTags(tagItem, bean.getTags().getItemTagNames(), R.color.mall_goods_overseas_tag_color,
                    R.drawable.mall_goods_overseas_tag_bg);
            int color4 = nightMode ? R.color.mall_home_pink_night : R.color.mall_goods_recommend_tag_color;
            tagItem = HomeGoodsTagLayout.addTags(tagItem, bean.getTags().getRecommendTagNames(), color4,
                    nightMode ? R.drawable.mall_home_picture_tag_color_night : R.drawable.mall_home_picture_tag_color);
        }
        // With no entries the layout is hidden rather than showing an empty row.
        if (tagItem.size() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
            tagLayout.setItemTags(tagItem);
        } else {
            tagLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Sets the shade background from a resource, then tints the view's own background drawable
     * gray in night mode and white otherwise. After that it colors each text view for the mode.
     */
    private void applyTheme(View itemView) {
        coverImage.setFitNightMode(nightMode);
        itemView.setBackgroundResource(R.drawable.mall_home_common_bg_shade);
        Drawable drawable = itemView.getBackground();
        if (nightMode) {
            ViewTintUtils.INSTANCE.applyTint(drawable, UiUtils.getColor(R.color.gray_light_4));
        } else {
            ViewTintUtils.INSTANCE.applyTint(drawable, UiUtils.getColor(R.color.white));
        }
        nameView.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_common_secondary_text_night : R.color.mall_home_goods_title));
        timeView.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_common_secondary_text_night : R.color.mall_home_goods_title));
        locationView.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_common_secondary_text_night : R.color.mall_home_goods_title));
        pricePrefixView.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_good_price_color_night : R.color.mall_home_good_price_color));
        priceView.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_good_price_color_night : R.color.mall_home_good_price_color));
        priceSymbolView.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_good_price_color_night : R.color.mall_home_good_price_color));
        likerCountView.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_good_like_count_night : R.color.color_light_gray));
        priceRangeView.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_good_price_color_night : R.color.mall_home_good_price_color));
    }

    /**
     * Picks a format from the two timestamps. Same day gives one date: month-day in the current
     * year, dot date otherwise. Different days in the same year give month-day to month-day when
     * that is the current year. Different years with a start in the current year give a month-day
     * start and a dot-date end. A start outside the current year gives two dot dates and also
     * hides the location view, overriding bindContent.
     */
    private String formatTimeRange(long startTime, long endTime) {
        String strTime;
        if (FormatUtils.isSameDay(startTime, endTime)) {
            if (FormatUtils.isThisYear(startTime)) {
                strTime = FormatUtils.formatMonthDay(startTime);
            } else {
                strTime = FormatUtils.formatDotDate(startTime);
            }
        } else if (FormatUtils.isSameYear(startTime, endTime)) {
            if (FormatUtils.isThisYear(startTime)) {
                strTime = FormatUtils.formatMonthDay(startTime) + "-" + FormatUtils.formatMonthDay(endTime);
            } else {
                strTime = FormatUtils.formatDotDate(startTime) + "-" + FormatUtils.formatDotDate(endTime);
                locationView.setVisibility(View.GONE);
            }
        } else {
            if (FormatUtils.isThisYear(startTime)) {
                strTime = FormatUtils.formatMonthDay(startTime) + "-" + FormatUtils.formatDotDate(endTime);
            } else {
                strTime = FormatUtils.formatDotDate(startTime) + "-" + FormatUtils.formatDotDate(endTime);
                locationView.setVisibility(View.GONE);
            }
        }
        return strTime;
    }

    /**
     * Reports the show only while the bean's hasEventLog is 0, then sets it to 1 so later calls
     * for the same bean skip it. The reporter gets 102 here, while a tap passes 101.
     */
    @Override
    public void onShow() {
        if (null != feed && feed.getHasEventLog() == 0) {
            HomeReporter.reportFeedExposure(R.string.mall_statistics_home_card_show, feed, position, sourceType);
            HomeReporter.reportFeedClick(R.string.mall_statistics_home_card_show_v3, feed, position, sourceType, 102);
            feed.setHasEventLog(1);
        }

    }
}
