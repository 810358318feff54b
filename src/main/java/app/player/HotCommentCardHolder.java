/*
 * Binds one hot-comment goods feed to a recycled card: cover image, title, price, tags, like count
 * and a scrolling barrage of user comments, then tints everything for the current theme. View
 * references are found once in the constructor. bind stores the feed and position that onShow
 * later reports, and sets nightMode before the tag and theme steps that read it. Each bind
 * replaces the click listener, so a click reports the most recently bound feed. setBarrageRunning
 * lets the owner start or stop the barrage separately from binding.
 */
package app.player;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mall.base.ImageLoader;
import com.mall.base.context.MallContext;
import com.mall.domain.home2.bean.HomeFeedsListBean;
import com.mall.domain.home2.bean.HomeUgc;
import com.mall.ui.base.MallBaseFragment;
import com.bilibili.lib.bilipay.ui.widget.BilipayImageView;
import com.mall.ui.base.TipsViewHolder;
import com.mall.ui.base.ViewTintUtils;
import com.mall.ui.home2.HomeGoodsTagLayout;
import com.mall.ui.home2.HomeReporter;
import com.mall.ui.widget.barrage.BarrageContainer;

import java.util.ArrayList;
import java.util.List;

public class HotCommentCardHolder extends TipsViewHolder implements View.OnClickListener {
    private MallBaseFragment fragment;
    private BilipayImageView cover;
    private BarrageContainer barrageContainer;
    private TextView titleView;
    private TextView pricePrefixView;
    private TextView priceSymbolView;
    private TextView priceView;
    private TextView priceRangeView;
    private TextView likeView;
    private HomeGoodsTagLayout tagLayout;
    private View container;
    /**
     * Last bound feed. onShow reads it and marks it as reported.
     */
    private HomeFeedsListBean feed;
    /**
     * Refreshed on every bind and read by the click listener when the click happens, not when the
     * listener is created.
     */
    private String jumpUrl;
    private List<HomeUgc> ugcList;
    /**
     * Forwarded unchanged to every HomeReporter call made by this card.
     */
    private int sourceType = 0;
    private int position;

    public HotCommentCardHolder(MallBaseFragment fragment, View itemView, int sourceType) {
        super(itemView);
        this.bindViews(itemView);
        this.fragment = fragment;
        this.sourceType = sourceType;
    }

    /**
     * Recomputed at the start of each bind. bindTags and applyNightTheme choose colours from it,
     * so they must run after it is set.
     */
    private boolean nightMode = false;

    private void bindViews(View itemView) {
        container = itemView.findViewById(ResourceIds10.IdRes2.hot_comment_goods_container);
        cover = itemView.findViewById(ResourceIds10.IdRes2.feeds_hot_comment_goods_cover);
        barrageContainer = itemView.findViewById(ResourceIds10.IdRes2.barrage_container);
        titleView = itemView.findViewById(ResourceIds10.IdRes2.feeds_hot_comment_goods_title);
        pricePrefixView = itemView.findViewById(ResourceIds10.IdRes2.feeds_hot_comment_goods_price_pref);
        priceSymbolView = itemView.findViewById(ResourceIds10.IdRes2.feeds_hot_comment_goods_price_symbol);
        priceView = itemView.findViewById(ResourceIds10.IdRes2.feeds_hot_comment_goods_price);
        priceRangeView = itemView.findViewById(ResourceIds10.IdRes2.goods_price_range);
        tagLayout = itemView.findViewById(ResourceIds10.IdRes2.feeds_hot_comment_goods_tags);
        likeView = itemView.findViewById(ResourceIds10.IdRes2.feeds_hot_comment_goods_like);
    }

    public void bind(final HomeFeedsListBean currFeed, final int position) {
        // A null feed returns early and leaves the card showing whatever was bound before.
        if (currFeed == null) {
            return;
        }

        if (currFeed.getTitle() != null && currFeed.getTitle().contains("TAITO")) {
            Log.e("this", "first card");
        }

        // Kept in fields because onShow may run after bind has returned.
        this.feed = currFeed;
        this.position = position;
        nightMode = ThemePreferences.isLightTheme(MallContext.getInstance().getApplication());
        // Only the first image URL is used, and an empty first URL is treated the same as having
        // no images.
        if (currFeed.getImageUrls() != null && currFeed.getImageUrls().size() > 0
                && !TextUtils.isEmpty(currFeed.getImageUrls().get(0))) {
            ImageLoader.loadSizedImage(currFeed.getImageUrls().get(0),
                    DensityUtils2.getDimensionPixelSize(ResourceIds10.DimenRes.mall_home_hot_comment_good_img_width),
                    DensityUtils2.getDimensionPixelSize(ResourceIds10.DimenRes.mall_home_hot_comment_good_img_height),
                    0, cover);
            cover.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_CENTER);
        } else {
            ImageLoader.loadImage(null, cover);
        }

        // A null or empty title hides the view so it takes no space.
        if (!TextUtils.isEmpty(currFeed.getTitle())) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(currFeed.getTitle());
            titleView.getPaint().setFakeBoldText(true);
        } else {
            titleView.setVisibility(View.GONE);
        }

        jumpUrl = currFeed.getJumpUrlForNa();
        bindPrice(currFeed);
        bindTags(currFeed);
        bindLike(currFeed);

        // applyNightTheme runs after all data binding so the theme colours are applied last.
        bindUgc(currFeed);
        // Writes false to the shared reportOpen preference every time this card binds.
        disableReportOpen(currFeed);
        applyNightTheme();

        if (container != null) {
            // The click reports use code 101 with the captured feed and position. The URL opens
            // only when it is non-empty.
            container.setOnClickListener(v -> {
                HomeReporter.reportFeedExposure(ResourceIds10.StringRes2.mall_statistics_home_card_click, currFeed, position, sourceType);
                HomeReporter.reportFeedClick(ResourceIds10.StringRes2.mall_statistics_home_card_click_v3, currFeed, position, sourceType, 101);
                if (!TextUtils.isEmpty(jumpUrl)) {
                    fragment.openUrl(jumpUrl);
                }
            });
        }
    }

    private void disableReportOpen(HomeFeedsListBean bean) {
        MallContext.getInstance().getBizContext().getPreferences().putBoolean("reportOpen", false);
    }

    /**
     * Sets the background resource first, then tints the drawable the view now holds: gray_light_4
     * in night mode, white otherwise.
     */
    private void applyNightTheme() {
        container.setBackgroundResource(ResourceIds10.DrawableRes.mall_home_common_bg_shade);
        Drawable backgroundDrawable = container.getBackground();
        if (nightMode) {
            ViewTintUtils.INSTANCE.applyTint(backgroundDrawable, DensityUtils2.getColor(ResourceIds10.ColorRes2.gray_light_4));
        } else {
            ViewTintUtils.INSTANCE.applyTint(backgroundDrawable, DensityUtils2.getColor(ResourceIds10.ColorRes2.white));
        }
        cover.setFitNightMode(nightMode);
        barrageContainer.setNightMode(nightMode);
        titleView.setTextColor(DensityUtils2.getColor(nightMode ? ResourceIds10.ColorRes2.mall_home_category_title_night
                : ResourceIds10.ColorRes2.color_gray));
        // Price prefix, symbol and main price share one colour pair. The range label and the like
        // count each use their own pair.
        pricePrefixView.setTextColor(DensityUtils2.getColor(nightMode ? ResourceIds10.ColorRes2.mall_home_good_price_color_night : ResourceIds10.ColorRes2.pink));
        priceSymbolView.setTextColor(DensityUtils2.getColor(nightMode ? ResourceIds10.ColorRes2.mall_home_good_price_color_night : ResourceIds10.ColorRes2.pink));
        priceView.setTextColor(DensityUtils2.getColor(nightMode ? ResourceIds10.ColorRes2.mall_home_good_price_color_night : ResourceIds10.ColorRes2.pink));
        priceRangeView.setTextColor(DensityUtils2.getColor(nightMode ? ResourceIds10.ColorRes2.mall_home_good_price_color_night : ResourceIds10.ColorRes2.mall_home_good_price_color));
        likeView.setTextColor(DensityUtils2.getColor(nightMode ? ResourceIds10.ColorRes2.mall_home_status_text_color_night : ResourceIds10.ColorRes2.mall_home_status_text_color));

    }

    /**
     * Shows or hides each price view from the feed. Only the first priceDesc entry becomes the
     * displayed price.
     */
    private void bindPrice(HomeFeedsListBean value) {
        if (!TextUtils.isEmpty(value.getPricePrefix()) && pricePrefixView != null) {
            pricePrefixView.setVisibility(View.VISIBLE);
            pricePrefixView.setText(value.getPricePrefix());
        } else {
            pricePrefixView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(value.getPriceSymbol()) && priceSymbolView != null) {
            priceSymbolView.setVisibility(View.VISIBLE);
            priceSymbolView.setText(value.getPriceSymbol());
        } else {
            priceSymbolView.setVisibility(View.GONE);
        }

        if (value.getPriceDesc() != null && value.getPriceDesc().size() > 0) {
            priceView.setVisibility(View.VISIBLE);
            String price = value.getPriceDesc().get(0);
            // For "129.90" the dot is at index 3, so the span covers ".90" and draws it at 12sp
            // while "129" keeps the view's own size. A price with no dot is shown unchanged.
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

        // A second priceDesc entry only makes priceRangeView visible. Its text is not set here.
        if (value.getPriceDesc() != null && value.getPriceDesc().size() > 1) {
            priceRangeView.setVisibility(View.VISIBLE);
        } else {
            priceRangeView.setVisibility(View.GONE);
        }
    }

    /**
     * The tag row is shown when any of the three name lists is non-empty or when the
     * type-and-limit name is non-null.
     */
    private void bindTags(HomeFeedsListBean value) {
        boolean showTags = value.getTags() != null &&
                ((value.getTags().getMarketingTagNames() != null
                        && value.getTags().getMarketingTagNames().size() > 0)
                        || (value.getTags().getItemTagNames() != null
                        && value.getTags().getItemTagNames().size() > 0)
                        || (value.getTags().getRecommendTagNames() != null
                        && value.getTags().getRecommendTagNames().size() > 0)
                        || (value.getTags().getTypeAndLimitTagName() != null));
        List<HomeGoodsTagLayout.TagItem> tagItems = new ArrayList<>();
        if (showTags) {
            tagItems.clear();
            int typeColorId = nightMode ? ResourceIds10.ColorRes2.mall_home_pink_night
                    : ResourceIds10.ColorRes2.mall_goods_recommend_tag_color;
            int typeBgDrawableId = nightMode ? ResourceIds10.DrawableRes.mall_home_picture_tag_color_night
                    : ResourceIds10.DrawableRes.mall_home_picture_tag_color;
            // The type-and-limit tag goes in first. Each later add call takes the list returned by
            // the previous one, so tags build up in the order type, marketing, item, recommend.
            List<HomeGoodsTagLayout.TagItem> tagNew = HomeGoodsTagLayout.addTag(
                    tagItems,
                    value.getTags().getTypeAndLimitTagName(),
                    typeColorId,
                    typeBgDrawableId);

            int marketingBgDrawableId = nightMode ? ResourceIds10.DrawableRes.mall_goods_marketing_tag_bg_night
                    : ResourceIds10.DrawableRes.mall_goods_marketing_tag_bg;
            int marketingTagColor = nightMode ? ResourceIds10.ColorRes2.white_alpha50 : ResourceIds10.ColorRes2.white;
            List<HomeGoodsTagLayout.TagItem> tagsNew = HomeGoodsTagLayout.addTags(
                    tagNew,
                    value.getTags().getMarketingTagNames(),
                    marketingTagColor,
                    marketingBgDrawableId);

            // Item tags use the same colour and background in both themes.
            tagsNew = HomeGoodsTagLayout.addTags(
                    tagsNew,
                    value.getTags().getItemTagNames(),
                    ResourceIds10.ColorRes2.mall_goods_overseas_tag_color,
                    ResourceIds10.DrawableRes.mall_goods_overseas_tag_bg);

            int recommendTagColor = nightMode ? ResourceIds10.ColorRes2.mall_home_pink_night
                    : ResourceIds10.ColorRes2.mall_goods_recommend_tag_color;
            int recommendTagBg = nightMode ? ResourceIds10.DrawableRes.mall_home_picture_tag_color_night
                    : ResourceIds10.DrawableRes.mall_home_picture_tag_color;
            tagsNew = HomeGoodsTagLayout.addTags(
                    tagsNew,
                    value.getTags().getRecommendTagNames(),
                    recommendTagColor,
                    recommendTagBg);

            tagLayout.setVisibility(View.VISIBLE);
            tagLayout.setItemTags(tagsNew);
        } else {
            tagLayout.setVisibility(View.GONE);
        }
    }

    private void bindLike(HomeFeedsListBean value) {
        if (likeView != null) {
            // A count of zero or less hides the view. Counts above 10000 go through
            // formatCountWan, so 25000 uses that form, while exactly 10000 still uses formatCount
            // with the "0" argument. Both paths append the "人想要" suffix.
            if (value.getLike() > 0) {
                String countStr = value.getLike() > 10000 ? FormatUtils.formatCountWan(value.getLike()) + "人想要"
                        : FormatUtils.formatCount(value.getLike(), "0") + "人想要";
                likeView.setVisibility(View.VISIBLE);
                likeView.setText(countStr);
            } else {
                likeView.setVisibility(View.GONE);
            }
        }
    }

    private void bindUgc(HomeFeedsListBean value) {
        // At least one comment shows the barrage. The holder keeps the list and passes it on with
        // first-item highlighting turned off.
        if (value != null && value.getUgcList() != null && value.getUgcList().size() >= 1) {
            barrageContainer.setVisibility(View.VISIBLE);
            ugcList = value.getUgcList();
            barrageContainer.setHighlightFirst(false);
            barrageContainer.setUgcBarrages(ugcList, 2, new int[]{0, 80});
        } else {
            barrageContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Lets the owner start or stop the barrage without rebinding the card.
     */
    public void setBarrageRunning(boolean isRunning) {
        if (isRunning) {
            barrageContainer.start();
        } else {
            barrageContainer.stop();
        }
    }

    @Override
    public void onShow() {
        // hasEventLog is stored on the feed bean itself, so the show events fire once per bean
        // even if the card scrolls away and is bound again. Show reports use code 102, against 101
        // for clicks.
        if (feed != null && feed.getHasEventLog() == 0) {
            HomeReporter.reportFeedExposure(ResourceIds10.StringRes2.mall_statistics_home_card_show, feed, position, sourceType);
            HomeReporter.reportFeedClick(ResourceIds10.StringRes2.mall_statistics_home_card_show_v3, feed, position, sourceType, 102);
            feed.setHasEventLog(1);
        }
    }
}
