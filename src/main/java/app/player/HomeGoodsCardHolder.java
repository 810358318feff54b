/*
 * Binds one goods feed entry to a product card. bind stores the bean and position, looks up the
 * child views, and fills the cover, title, tags, price, like count and sold-out overlay. It then
 * installs a click handler and applies theme colors. A layout-change listener, rebuilt on every
 * bind, hides the like count while the price text reaches it. onShow does nothing until bind has
 * stored a bean; after that it reports an exposure once per bean, guarded by the bean's
 * hasEventLog flag.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.bilibili.lib.router.Router;
import com.mall.base.ImageLoader;
import com.mall.base.context.MallContext;
import com.mall.domain.home2.bean.HomeFeedTemplateIdEnum;
import com.mall.domain.home2.bean.HomeFeedsListBean;
import com.mall.ui.base.ViewTintUtils;
import com.mall.ui.base.MallBaseFragment;
import com.bilibili.lib.bilipay.ui.widget.BilipayImageView;
import com.mall.ui.base.TipsViewHolder;
import com.mall.ui.home2.HomeGoodsTagLayout;
import com.mall.ui.home2.HomeReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品卡片ViewHolder
 */
public class HomeGoodsCardHolder extends TipsViewHolder {

    /**
     * Adapter position from the latest bind, passed to every exposure and click report.
     */
    private int position;
    /**
     * Theme flag read from ThemePreferences.isLightTheme in bindContent; bindTags and applyTheme
     * pick their colors from it, so it must be set before either runs.
     */
    private boolean nightMode;
    private BilipayImageView coverImage;
    private TextView nameText, priceText, priceSymbolText, likeCountText, pricePrefixText;
    private TextView priceRangeText;
    private View invalidCover;
    private HomeGoodsTagLayout tagLayout;
    private Context context;
    private MallBaseFragment fragment;
    private HomeFeedsListBean feedBean;
    /**
     * Formatted like-count text kept in a field so the layout listener can restore it after hiding
     * the view.
     */
    private String likeText;
    private int feedType;
    /**
     * Listener from the previous bind, kept so it can be removed before a new one is added;
     * without that, listeners would pile up on a recycled item view.
     */
    private View.OnLayoutChangeListener layoutChangeListener;
    /**
     * Starts true and is not reassigned here, so clicks go through fragment.openUrl rather than
     * the Router branch.
     */
    private boolean useNativeJump = true;

    /**
     * Stores the fragment used for navigation and the feed type sent with every report; child
     * views are looked up later, in bind.
     */
    public HomeGoodsCardHolder(MallBaseFragment fragment, View view, int feedType) {
        super(view);
        context = view.getContext();
        this.fragment = fragment;
        this.feedType = feedType;
    }

    @Override
    public void onShow() {
        // hasEventLog lives on the bean, not the holder, so a recycled holder showing the same
        // bean again does not report it twice.
        if (feedBean != null && feedBean.getHasEventLog() == 0) {
            reportCardEvent(R.string.mall_statistics_home_card_show, feedBean, position,
                    feedType);
            // The second report goes through reportFeedClick with code 102 for shows; the click
            // handler uses 101 for the same call.
            HomeReporter.reportFeedClick(R.string.mall_statistics_home_card_show_v3, feedBean, position, feedType, 102);
            feedBean.setHasEventLog(1);
        }
    }

    /**
     * A null feed returns at once, leaving the previous content, listeners and position in place.
     */
    public void bind(final HomeFeedsListBean feed, final int position) {
        if (feed == null) {
            return;
        }
        feedBean = feed;
        this.position = position;

        // Views are looked up again on every bind, so the fields always point at this itemView's
        // children.
        bindViews(itemView);
        bindContent(feed);

        // The lambda captures this bind's feed and position, so each bind replaces the handler
        // with one for the current bean.
        itemView.setOnClickListener(v -> {
            if (useNativeJump) {
                fragment.openUrl(feed.getJumpUrlForNa());
            } else {
                // An empty jump URL skips navigation in this branch, but the click is still
                // reported below.
                if (!TextUtils.isEmpty(feed.getJumpUrlForNa())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("uri", feed.getJumpUrlForNa());
                    // The Router result is cast to Intent; if no route resolves, the handler
                    // returns before reporting, so such a click is not logged.
                    Intent intent = (Intent) Router.getGlobal()
                            .withContext(itemView.getContext())
                            .withExtras(bundle)
                            .open("action://mall//resolve-uri/");
                    if (intent == null) {
                        return;
                    }
                    itemView.getContext().startActivity(intent);
                }
            }
            // Reporting runs after navigation has been started, through both the older exposure
            // call and the v3 call with code 101.
            reportCardEvent(R.string.mall_statistics_home_card_click, feed, position,
                    feedType);
            HomeReporter.reportFeedClick(R.string.mall_statistics_home_card_click_v3, feed, position, feedType, 101);
        });

        // Runs after bindContent so it can read the nightMode flag set there.
        applyTheme(itemView);
    }

    private void bindViews(View view) {
        coverImage = (BilipayImageView) view.findViewById(R.id.feeds_goods_cover);
        nameText = (TextView) view.findViewById(R.id.goods_name);
        priceText = (TextView) view.findViewById(R.id.good_price);
        priceSymbolText = (TextView) view.findViewById(R.id.goods_price_symbol);
        tagLayout = (HomeGoodsTagLayout) view.findViewById(R.id.goods_tags);
        likeCountText = (TextView) view.findViewById(R.id.goods_liker_count);
        invalidCover = view.findViewById(R.id.feeds_goods_invalid_cover);
        pricePrefixText = (TextView) view.findViewById(R.id.goods_price_prefix);
        priceRangeText = (TextView) view.findViewById(R.id.goods_price_range);
    }

    /**
     * Fills each section in order; tags are built after nightMode is read because their colors
     * depend on it.
     */
    private void bindContent(final HomeFeedsListBean feed) {
        nightMode = ThemePreferences.isLightTheme(MallContext.getInstance().getApplication());
        //封面
        if (feed.getImageUrls() != null && feed.getImageUrls().size() > 0) {
            // Only the first image URL is shown. When the list is empty the previous cover stays,
            // since nothing is loaded.
            String url = feed.getImageUrls().get(0);
            ImageLoader.loadImage(url, coverImage);
        }
        //标题
        if (!TextUtils.isEmpty(feed.getTitle())) {
            nameText.setText(FormatUtils.nullToEmpty(feed.getTitle()));
            nameText.getPaint().setFakeBoldText(true);
        } else {
            // Clears the title so a recycled card does not show the previous bean's text.
            nameText.setText("");
        }
        //标签
        bindTags(feed);
        //价格
        if (!TextUtils.isEmpty(feed.getPricePrefix())) {
            pricePrefixText.setVisibility(View.VISIBLE);
            pricePrefixText.setText(feed.getPricePrefix());
        } else {
            pricePrefixText.setVisibility(View.GONE);
        }
        // When the symbol is empty the view keeps its old text; its visibility is not changed.
        if (!TextUtils.isEmpty(feed.getPriceSymbol())) {
            priceSymbolText.setText(feed.getPriceSymbol());
        }
        if (feed.getPriceDesc() != null && feed.getPriceDesc().size() > 0) {
            priceText.setVisibility(View.VISIBLE);
            // Only the first price entry is displayed, for example "12.99".
            String priceStr = feed.getPriceDesc().get(0);
            if (priceStr.contains(".")) {
                int endPosition = priceStr.indexOf(".");
                Spannable sp = new SpannableString(priceStr);
                // For "12.99", indexOf(".") is 2, so the 12sp span covers ".99" (indices 2 to 5)
                // and the integer part keeps the view's own size.
                sp.setSpan(new AbsoluteSizeSpan(UiUtils.sp2px(MallContext.getInstance().getApplication(), 12.0F)), endPosition,
                        priceStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                priceText.setText(sp);
            } else {
                priceText.setText(priceStr);
            }
        } else {
            priceText.setVisibility(View.GONE);
        }
        // A second price entry marks a range; the range label appears only when the template id
        // differs from GOOD's value.
        if (feed.getPriceDesc() != null && feed.getPriceDesc().size() > 1) {
            if (feed.getTemplateId().equals(HomeFeedTemplateIdEnum.GOOD.getValue())) {
                priceRangeText.setVisibility(View.GONE);
            } else {
                priceRangeText.setVisibility(View.VISIBLE);
                priceRangeText.setText(R.string.mall_home_feed_good_price_range);
            }
        } else {
            priceRangeText.setVisibility(View.GONE);
        }
        //喜欢数
        if (feed.getLike() > 0) {
            // The threshold is strict: exactly 10000 takes the formatCount branch, 10001 takes
            // formatCountWan. Both append the same fixed suffix.
            if (feed.getLike() > 10000) {
                likeText = FormatUtils.formatCountWan(feed.getLike()) + "人想要";
            } else {
                likeText = FormatUtils.formatCount(feed.getLike(), "0") + "人想要";
            }
            likeCountText.setVisibility(View.VISIBLE);
            likeCountText.setText(likeText);
        } else {
            likeCountText.setVisibility(View.GONE);
        }
        //下架
        setInvalidCoverVisibility(feed.getSaleOut());

        if (layoutChangeListener != null) {
            this.itemView.removeOnLayoutChangeListener(layoutChangeListener);
        }
        // Captures this bind's feed, so it must be rebuilt on each bind rather than added once.
        layoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                // Hides the like count whenever the price text's right edge reaches the like
                // text's left edge; otherwise restores it from likeText.
                if (priceText.getRight() >= likeCountText.getLeft()) {
                    likeCountText.setVisibility(View.GONE);
                } else {
                    // The restore path checks the like count again so a zero-like bean stays
                    // hidden after a layout pass.
                    if (feed.getLike() > 0) {
                        likeCountText.setVisibility(View.VISIBLE);
                        likeCountText.setText(likeText);
                    } else {
                        likeCountText.setVisibility(View.GONE);
                    }
                }
            }
        };
        this.itemView.addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * Builds the tag row from the bean's tag groups, or hides it when there are none.
     */
    private void bindTags(HomeFeedsListBean feed) {
        if (feed.getTags() != null) {
            // True when any tag list is non-empty or the type-and-limit name is non-null; an empty
            // string in that name still counts.
            boolean isTag =
                    (feed.getTags().getMarketingTagNames() != null && feed.getTags().getMarketingTagNames().size() > 0) ||
                            (feed.getTags().getItemTagNames() != null && feed.getTags().getItemTagNames().size() > 0) ||
                            (feed.getTags().getRecommendTagNames() != null && feed.getTags().getRecommendTagNames().size() > 0) ||
                            (feed.getTags().getTypeAndLimitTagName() != null);
            // A fresh list each bind, so tags from a recycled card never carry over.
            ArrayList<HomeGoodsTagLayout.TagItem> tags = new ArrayList<>();
            if (isTag) {
                int tagTextColor = nightMode ? R.color.mall_home_pink_night : R.color.mall_goods_recommend_tag_color;
                int tagBgColor = nightMode ? R.drawable.mall_home_picture_tag_color_night : R.drawable.mall_home_picture_tag_color;
                // Each addTag/addTags call receives the previous result, so the order is
                // type-and-limit, marketing, item, then recommend tags, each with its own colors.
                List<HomeGoodsTagLayout.TagItem> typeTags = HomeGoodsTagLayout.addTag(tags, feed.getTags().getTypeAndLimitTagName(),
                        tagTextColor, tagBgColor);
                tagBgColor = nightMode ? R.drawable.mall_goods_marketing_tag_bg_night : R.drawable.mall_goods_marketing_tag_bg;
                tagTextColor = nightMode ? R.color.white_alpha50 : R.color.white;
                List<HomeGoodsTagLayout.TagItem> marketTags = HomeGoodsTagLayout.addTags(typeTags, feed.getTags().getMarketingTagNames(),
                        tagTextColor, tagBgColor);
                // Item tags use fixed colors that do not depend on nightMode.
                tagBgColor = R.drawable.mall_goods_overseas_tag_bg;
                tagTextColor = R.color.mall_goods_overseas_tag_color;
                List<HomeGoodsTagLayout.TagItem> overseaTags = HomeGoodsTagLayout.addTags(marketTags, feed.getTags().getItemTagNames(),
                        tagTextColor, tagBgColor);
                tagTextColor = nightMode ? R.color.mall_home_pink_night : R.color.mall_goods_recommend_tag_color;
                tagBgColor = nightMode ? R.drawable.mall_home_picture_tag_color_night : R.drawable.mall_home_picture_tag_color;
                List<HomeGoodsTagLayout.TagItem> recommendTags = HomeGoodsTagLayout.addTags(overseaTags, feed.getTags().getRecommendTagNames(),
                        tagTextColor, tagBgColor);
                // 标签数为4时移除最后一个
                if (recommendTags.size() == 4) {
                    // Trims only when exactly four tags result; a list of three stays whole.
                    recommendTags.remove(3);
                }
                tagLayout.setVisibility(View.VISIBLE);
                tagLayout.setItemTags(recommendTags);
            } else {
                tagLayout.setVisibility(View.GONE);
            }
        } else {
            tagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Themes the whole card from the nightMode flag set during bindContent.
     */
    private void applyTheme(View view) {
        //图片
        coverImage.setFitNightMode(nightMode);
        //整个item的背景
        view.setBackgroundResource(R.drawable.mall_home_common_bg_shade);
        // The background is reset to the shade drawable before tinting, so the tint always applies
        // to a freshly set resource rather than to whatever a previous bind left.
        Drawable backgroundDrawable = view.getBackground();
        if (nightMode) {
            ViewTintUtils.INSTANCE.applyTint(backgroundDrawable, UiUtils.getColor(R.color.gray_light_4));
        } else {
            ViewTintUtils.INSTANCE.applyTint(backgroundDrawable, UiUtils.getColor(R.color.white));
        }
        // The name, prefix, price, symbol and range texts share the price color pair, except the
        // name, which uses its own title colors.
        nameText.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_category_title_night : R.color.mall_home_goods_title));
        pricePrefixText.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_good_price_color_night : R.color.mall_home_good_price_color));
        priceText.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_good_price_color_night : R.color.mall_home_good_price_color));
        priceSymbolText.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_good_price_color_night : R.color.mall_home_good_price_color));
        likeCountText.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_good_like_count_night : R.color.color_light_gray));
        priceRangeText.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_good_price_color_night : R.color.mall_home_good_price_color));
    }

    /**
     * Routes the older card event through reportFeedExposure for both shows and clicks; the tag
     * string decides which one is logged.
     */
    private void reportCardEvent(@StringRes int tag, HomeFeedsListBean feed, int position, int feedType) {
        HomeReporter.reportFeedExposure(tag, feed, position, feedType);
    }

    private void setInvalidCoverVisibility(int saleOut) {
        // Only a saleOut value of 1 shows the overlay; any other value hides it.
        int visibility = saleOut == 1 ? View.VISIBLE : View.GONE;
        invalidCover.setVisibility(visibility);
    }
}
