/*
 * Binds a show feed to a card: cover, title, price with an optional prefix, symbol and range
 * label, location, date range and a want count. It then themes the card and handles clicks and
 * one-time show reporting. Child views are looked up again on every bind before bindData uses
 * them, and bindData sets nightMode before applyNightTheme reads it. A layout-change listener,
 * replaced on each bind, hides the want count when the price text would reach it.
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
import com.mall.ui.home2.HomeReporter;

public class ShowCardHolder2 extends TipsViewHolder {

    private BilipayImageView cover;
    private TextView nameView;
    private TextView priceView;
    private TextView priceSymbolView;
    private TextView likerCountView;
    private TextView timeView;
    private TextView locationView;
    private TextView pricePrefixView;
    private TextView priceRangeView;
    private Context context;
    private boolean enabled = true;
    private boolean nightMode;
    private int sourceType = 0;
    private MallBaseFragment fragment;
    private int position;
    private HomeFeedsListBean feed;
    /**
     * The listener added by the latest bind, kept so the next bind can remove it before adding its
     * own. Without this, a recycled view would collect listeners that still hold older feeds.
     */
    private View.OnLayoutChangeListener layoutListener;

    /**
     * Child views are not looked up here. bind does it through bindViews.
     */
    public ShowCardHolder2(MallBaseFragment fragment, View itemView, int sourceType) {
        super(itemView);
        this.context = itemView.getContext();
        this.fragment = fragment;
        this.sourceType = sourceType;
    }

    public void bind(final HomeFeedsListBean feedsListBean, final int position) {
        if (feedsListBean == null) {
            return;
        }
        this.feed = feedsListBean;
        this.position = position;
        // Must run before bindData and applyNightTheme, because both dereference these views.
        bindViews();
        bindData(feedsListBean);
        // Opens the URL first, then sends both click reports with code 101.
        itemView.setOnClickListener(view -> {
            fragment.openUrl(feedsListBean.getJumpUrlForNa());
            HomeReporter.reportFeedExposure(
                    ResourceIds10.StringRes2.mall_statistics_home_card_click,
                    feedsListBean,
                    position,
                    sourceType);
            HomeReporter.reportFeedClick(
                    ResourceIds10.StringRes2.mall_statistics_home_card_click_v3,
                    feedsListBean,
                    position,
                    sourceType,
                    101);
        });
        // Runs last because nightMode is assigned inside bindData.
        applyNightTheme(itemView);
    }

    private void bindViews() {
        cover = itemView.findViewById(ResourceIds10.IdRes2.feeds_show_cover);
        nameView = itemView.findViewById(ResourceIds10.IdRes2.tv_show_name);
        priceView = itemView.findViewById(ResourceIds10.IdRes2.tv_show_price);
        priceSymbolView = itemView.findViewById(ResourceIds10.IdRes2.show_price_symbol);
        likerCountView = itemView.findViewById(ResourceIds10.IdRes2.show_liker_count);
        pricePrefixView = itemView.findViewById(ResourceIds10.IdRes2.show_price_prefix);
        priceRangeView = itemView.findViewById(ResourceIds10.IdRes2.show_price_range);
        timeView = itemView.findViewById(ResourceIds10.IdRes2.tv_show_time);
        locationView = itemView.findViewById(ResourceIds10.IdRes2.tv_show_location);
    }

    private void bindData(final HomeFeedsListBean feedsListBean) {
        nightMode = ThemePreferences.isLightTheme(MallContext.getInstance().getApplication());
        // Without images the cover drawable is cleared, so a recycled card does not keep an old
        // picture.
        if (feedsListBean.getImageUrls() != null && feedsListBean.getImageUrls().size() > 0) {
            ImageLoader.loadImage(feedsListBean.getImageUrls().get(0), cover);
        } else {
            cover.setImageDrawable(null);
        }
        if (!TextUtils.isEmpty(feedsListBean.getTitle())) {
            nameView.setText(FormatUtils.nullToEmpty(feedsListBean.getTitle()));
            nameView.getPaint().setFakeBoldText(true);
        } else {
            nameView.setText("");
        }
        if (!TextUtils.isEmpty(feedsListBean.getPricePrefix())) {
            pricePrefixView.setVisibility(View.VISIBLE);
            pricePrefixView.setText(feedsListBean.getPricePrefix());
        } else {
            pricePrefixView.setVisibility(View.GONE);
        }

        // An empty symbol is written as an empty string rather than hidden, so the view keeps its
        // visibility.
        if (!TextUtils.isEmpty(feedsListBean.getPriceSymbol())) {
            priceSymbolView.setText(feedsListBean.getPriceSymbol());
        } else {
            priceSymbolView.setText("");
        }

        if (feedsListBean.getPriceDesc() != null && feedsListBean.getPriceDesc().size() > 0) {
            priceView.setVisibility(View.VISIBLE);
            String price = feedsListBean.getPriceDesc().get(0);
            // For "68.00" the dot index is 2, so ".00" is drawn at 12sp and "68" keeps the normal
            // size.
            if (price.contains(".")) {
                int dotIndex = price.indexOf(".");
                SpannableString str = new SpannableString(price);
                AbsoluteSizeSpan absSize = new AbsoluteSizeSpan(
                        UiUtils.sp2px(MallContext.getInstance().getApplication(), 12.0F));
                str.setSpan(absSize, dotIndex, price.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                priceView.setText(str);
            } else {
                priceView.setText(price);
            }
        } else {
            priceView.setVisibility(View.GONE);
        }
        // The range label appears only when there are two or more prices and the template id
        // differs from GOOD's value. Goods cards with several prices show no label.
        if (feedsListBean.getPriceDesc() != null && feedsListBean.getPriceDesc().size() > 1) {
            if (feedsListBean.getTemplateId().equals(HomeFeedTemplateIdEnum.GOOD.getValue())) {
                priceRangeView.setVisibility(View.GONE);
            } else {
                priceRangeView.setVisibility(View.VISIBLE);
                priceRangeView.setText(ResourceIds10.StringRes2.mall_home_feed_good_price_range);
            }
        } else {
            priceRangeView.setVisibility(View.GONE);
        }
        // The location is bound before the time, because formatTimeRange may hide locationView
        // again.
        if (!TextUtils.isEmpty(feedsListBean.getProvinceName())) {
            locationView.setVisibility(View.VISIBLE);
            locationView.setText(feedsListBean.getProvinceName());
        } else {
            locationView.setVisibility(View.GONE);
        }
        // When both times are zero the row is hidden. If only one is zero, the range is still
        // formatted.
        if (feedsListBean.getStartTime() == 0 && feedsListBean.getEndTime() == 0) {
            timeView.setVisibility(View.GONE);
        } else {
            long startTime = feedsListBean.getStartTime();
            long endTime = feedsListBean.getEndTime();
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(formatTimeRange(startTime, endTime));
        }


        if (!TextUtils.isEmpty(feedsListBean.getWant())) {
            likerCountView.setVisibility(View.VISIBLE);
            likerCountView.setText(feedsListBean.getWant());
        } else {
            likerCountView.setVisibility(View.GONE);
        }
        //如果价格很长 点赞按钮放不下

        if (layoutListener != null) {
            itemView.removeOnLayoutChangeListener(layoutListener);
        }
        // On each layout pass the want count stays only if both priceRangeView and priceView end
        // left of its left edge, and even then only when the feed has a want text. Otherwise the
        // view is hidden.
        layoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                if (priceRangeView.getRight() < likerCountView.getLeft()
                        && priceView.getRight() < likerCountView.getLeft()) {
                    if (!TextUtils.isEmpty(feedsListBean.getWant())) {
                        likerCountView.setVisibility(View.VISIBLE);
                        likerCountView.setText(feedsListBean.getWant());
                    } else {
                        likerCountView.setVisibility(View.GONE);
                    }
                } else {
                    likerCountView.setVisibility(View.GONE);
                }
            }
        };
        itemView.addOnLayoutChangeListener(layoutListener);

    }

    /**
     * Sets the background resource, then tints the drawable the view now holds. Name, time and
     * location share one colour pair, and all four price views share another.
     */
    private void applyNightTheme(View itemView) {
        cover.setFitNightMode(nightMode);
        itemView.setBackgroundResource(ResourceIds10.DrawableRes.mall_home_common_bg_shade);
        Drawable backgroundDrawable = itemView.getBackground();
        if (nightMode) {
            ViewTintUtils.INSTANCE.applyTint(backgroundDrawable, DensityUtils2.getColor(ResourceIds10.ColorRes2.gray_light_4));
        } else {
            ViewTintUtils.INSTANCE.applyTint(backgroundDrawable, DensityUtils2.getColor(ResourceIds10.ColorRes2.white));
        }
        nameView.setTextColor(DensityUtils2.getColor(nightMode ?
                ResourceIds10.ColorRes2.mall_common_secondary_text_night :
                ResourceIds10.ColorRes2.mall_home_goods_title));
        timeView.setTextColor(DensityUtils2.getColor(nightMode ?
                ResourceIds10.ColorRes2.mall_common_secondary_text_night :
                ResourceIds10.ColorRes2.mall_home_goods_title));
        locationView.setTextColor(DensityUtils2.getColor(nightMode ?
                ResourceIds10.ColorRes2.mall_common_secondary_text_night :
                ResourceIds10.ColorRes2.mall_home_goods_title));
        pricePrefixView.setTextColor(DensityUtils2.getColor(nightMode ?
                ResourceIds10.ColorRes2.mall_home_good_price_color_night :
                ResourceIds10.ColorRes2.mall_home_good_price_color));
        priceView.setTextColor(DensityUtils2.getColor(nightMode ?
                ResourceIds10.ColorRes2.mall_home_good_price_color_night :
                ResourceIds10.ColorRes2.mall_home_good_price_color));
        priceSymbolView.setTextColor(DensityUtils2.getColor(nightMode ?
                ResourceIds10.ColorRes2.mall_home_good_price_color_night :
                ResourceIds10.ColorRes2.mall_home_good_price_color));
        likerCountView.setTextColor(DensityUtils2.getColor(nightMode ?
                ResourceIds10.ColorRes2.mall_home_good_like_count_night :
                ResourceIds10.ColorRes2.color_light_gray));
        priceRangeView.setTextColor(DensityUtils2.getColor(nightMode ?
                ResourceIds10.ColorRes2.mall_home_good_price_color_night :
                ResourceIds10.ColorRes2.mall_home_good_price_color));
    }


    /**
     * Picks a format from how the two timestamps relate: a single date for the same day, otherwise
     * a start-end pair. A start in the current year uses the month-day form, and any other start
     * uses the dotted date.
     */
    private String formatTimeRange(long stime, long etime) {
        String timeStr = "";
        if (FormatUtils.isSameDay(stime, etime)) {
            timeStr += FormatUtils.isThisYear(stime) ? FormatUtils.formatMonthDay(stime)
                    : FormatUtils.formatDotDate(stime);
        } else if (FormatUtils.isSameYear(stime, etime)) {
            if (FormatUtils.isThisYear(stime)) {
                timeStr += FormatUtils.formatMonthDay(stime) + "-" + FormatUtils.formatMonthDay(etime);
            } else {
                timeStr += FormatUtils.formatDotDate(stime) + "-" + FormatUtils.formatDotDate(etime);
                // A same-year range in an earlier or later year shows two dotted dates and also
                // hides the location row.
                locationView.setVisibility(View.GONE);
            }
        } else {
            // Across years the end date is always dotted, and only the start can be shortened. A
            // range starting outside this year also hides locationView.
            if (FormatUtils.isThisYear(stime)) {
                timeStr += FormatUtils.formatMonthDay(stime) + "-" + FormatUtils.formatDotDate(etime);
            } else {
                timeStr += FormatUtils.formatDotDate(stime) + "-" + FormatUtils.formatDotDate(etime);
                locationView.setVisibility(View.GONE);
            }
        }
        return timeStr;
    }

    @Override
    public void onShow() {
        // Reports the show once per feed bean, code 102, by setting hasEventLog on the bean
        // itself.
        if (feed != null && feed.getHasEventLog() == 0) {
            HomeReporter.reportFeedExposure(ResourceIds10.StringRes2.mall_statistics_home_card_show, feed, position, sourceType);
            HomeReporter.reportFeedClick(ResourceIds10.StringRes2.mall_statistics_home_card_show_v3, feed, position, sourceType, 102);
            feed.setHasEventLog(1);
        }
    }
}
