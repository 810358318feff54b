/*
 * Binds a feed entry that pairs a goods summary with scrolling user comments. The constructor
 * looks up child views once; bind fills the cover, title, price, tags, like count, comment barrage
 * and report button, then themes the views and wires click handlers. The jump URL, comment list
 * and position are kept in fields so handlers and the report dialog read the latest bound values.
 * A layout listener, added once per holder, trims trailing tags while the tag row overlaps the
 * like text. setBarrageRunning starts and stops the barrage animation from outside.
 */
package app.player;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mall.base.ImageLoader;
import com.mall.base.context.MallContext;
import com.mall.domain.home2.bean.HomeFeedsListBean;
import com.mall.domain.home2.bean.HomeUgc;
import com.mall.ui.base.ViewTintUtils;
import com.mall.ui.base.MallBaseFragment;
import com.bilibili.lib.bilipay.ui.widget.BilipayImageView;
import com.mall.ui.base.TipsViewHolder;
import com.mall.ui.home2.HomeGoodsTagLayout;
import com.mall.ui.home2.HomeReporter;
import com.mall.ui.widget.barrage.BarrageContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * 热点评论ViewHolder
 */
public class HomeHotCommentHolder extends TipsViewHolder implements View.OnClickListener {
    /**
     * Position from the latest bind, sent with every exposure and click report.
     */
    private int position;
    private boolean nightMode = false;
    private BilipayImageView coverImage;
    private BarrageContainer barrageContainer;
    private View clickCover;
    private TextView nameText;
    private TextView pricePrefixText;
    private TextView priceSymbolText;
    private TextView priceText;
    private TextView priceRangeText;
    private HomeGoodsTagLayout tagLayout;
    private MallBaseFragment fragment;
    private TextView likeText;
    /**
     * Read when a click fires, not when the handler is created, so the handler always uses the
     * current bean's URL.
     */
    private String jumpUrl;
    private View goodsContainer;
    /**
     * Comments currently shown in the barrage; set to null when there are none, which disables the
     * report dialog.
     */
    private List<HomeUgc> ugcList;
    private ImageView reportButton;
    private HomeFeedsListBean feedBean;
    private int feedType;
    /**
     * Guards the layout listener so it is added once per holder; the listener reads only fields,
     * so it does not need replacing on rebind.
     */
    private boolean layoutListenerAdded;

    /**
     * Views are looked up here once and reused across binds, unlike the goods card holder, which
     * looks them up on every bind.
     */
    public HomeHotCommentHolder(MallBaseFragment fragment, View view, int feedType) {
        super(view);
        bindViews(view);
        this.fragment = fragment;
        this.feedType = feedType;
    }

    @Override
    public void onShow() {
        // hasEventLog is stored on the bean, so each bean reports its show once even if its card
        // is rebound.
        if (feedBean != null && feedBean.getHasEventLog() == 0) {
            HomeReporter.reportFeedExposure(R.string.mall_statistics_home_card_show,
                    feedBean, position, feedType);
            HomeReporter.reportFeedClick(R.string.mall_statistics_home_card_show_v3, feedBean, position, feedType, 102);
            feedBean.setHasEventLog(1);
        }
    }

    private void bindViews(View view) {
        goodsContainer = view.findViewById(R.id.hot_comment_goods_container);
        coverImage = (BilipayImageView) view.findViewById(R.id.feeds_hot_comment_goods_cover);
        reportButton = (ImageView) view.findViewById(R.id.feeds_hot_comment_goods_report);
        barrageContainer = (BarrageContainer) view.findViewById(R.id.barrage_container);
        clickCover = view.findViewById(R.id.feeds_goods_hot_comment_click_listener_cover);
        nameText = (TextView) view.findViewById(R.id.feeds_hot_comment_goods_title);
        pricePrefixText = (TextView) view.findViewById(R.id.feeds_hot_comment_goods_price_pref);
        priceSymbolText = (TextView) view.findViewById(R.id.feeds_hot_comment_goods_price_symbol);
        priceText = (TextView) view.findViewById(R.id.feeds_hot_comment_goods_price);
        priceRangeText = (TextView) view.findViewById(R.id.goods_price_range);
        tagLayout = (HomeGoodsTagLayout) view.findViewById(R.id.feeds_hot_comment_goods_tags);
        likeText = (TextView) view.findViewById(R.id.feeds_hot_comment_goods_like);
    }

    /**
     * A null feed returns early, leaving the previous content bound.
     */
    public void bind(final HomeFeedsListBean feed, final int position) {
        if (feed == null) {
            return;
        }
        feedBean = feed;
        this.position = position;
        // Read before anything else because tag colors and applyTheme both use it.
        nightMode = ThemePreferences.isLightTheme(MallContext.getInstance().getApplication());
        //封面
        if (feed.getImageUrls() != null && feed.getImageUrls().size() > 0&&!TextUtils.isEmpty(feed.getImageUrls().get(0))) {
            // Loads the first URL at the fixed width and height from dimension resources and
            // scales it to fit inside the view.
            String url = feed.getImageUrls().get(0);
            ImageLoader.loadSizedImage(url, UiUtils.getDimensionPixelSize(R.dimen.mall_home_hot_comment_good_img_width),
                    UiUtils.getDimensionPixelSize(R.dimen.mall_home_hot_comment_good_img_height),0,coverImage);
            coverImage.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_CENTER);
        }else{
            // Passing null clears the cover so a recycled card does not keep the previous image.
            ImageLoader.loadImage(null,coverImage);
        }
        //标题
        if (!TextUtils.isEmpty(feed.getTitle())) {
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(feed.getTitle());
            nameText.getPaint().setFakeBoldText(true);
        }else{
            // An empty title hides the view instead of leaving blank space.
            nameText.setVisibility(View.GONE);
        }
        //链接
        jumpUrl = feed.getJumpUrlForNa();
        //价格、标签、喜欢数
        bindPrice(feed);
        // Runs after nightMode is set because tag colors depend on it.
        bindTags(feed);
        bindLike(feed);
        //评论
        bindUgc(feed);
        //举报
        bindReport(feed);

        // Runs after the binding steps so barrageContainer and the text views get colors for the
        // current flag.
        applyTheme();

        if(goodsContainer != null){
            // Both the goods container and the click cover get the same handler: report first,
            // then open jumpUrl if it is non-empty. A click with no URL is still reported.
            goodsContainer.setOnClickListener(v -> {
                HomeReporter.reportFeedExposure(R.string.mall_statistics_home_card_click, feed,
                        position, feedType);
                HomeReporter.reportFeedClick(R.string.mall_statistics_home_card_click_v3, feed, position, feedType, 101);
                if (!TextUtils.isEmpty(jumpUrl)) {
                    fragment.openUrl(jumpUrl);
                }
            });
        }
        // Null checks let layouts that lack the cover view still bind.
        if(clickCover != null){
            clickCover.setOnClickListener(v -> {
                HomeReporter.reportFeedExposure(R.string.mall_statistics_home_card_click, feed,
                        position, feedType);
                HomeReporter.reportFeedClick(R.string.mall_statistics_home_card_click_v3, feed, position, feedType, 101);
                if (!TextUtils.isEmpty(jumpUrl)) {
                    fragment.openUrl(jumpUrl);
                }
            });
        }
        if (!layoutListenerAdded) {
            layoutListenerAdded = true;
            // When the tag row's right edge passes the like text's left edge, one tag is dropped;
            // the change triggers another layout pass, which can drop more until they no longer
            // overlap.
            this.itemView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if(tagLayout.getRight() > likeText.getLeft()){
                        tagLayout.removeLastTag();
                    }
                }
            });
        }
    }

    /**
     * The report button's visibility and listener follow the router config flag reportOpen, which
     * defaults to false when absent.
     */
    private void bindReport(HomeFeedsListBean feed) {
        boolean isOpen = MallContext.getInstance().createRouter().getConfig().getBoolean("reportOpen", false);
        if (reportButton != null) {
            reportButton.setVisibility(isOpen ? View.VISIBLE : View.GONE);
            // A null listener when closed means taps do nothing even if the view is later made
            // visible.
            reportButton.setOnClickListener(isOpen ? this : null);
        }
    }

    /**
     * Themes the goods container rather than the whole item view, so the barrage area keeps its
     * own background.
     */
    private void applyTheme() {
        //整个item的背景
        goodsContainer.setBackgroundResource(R.drawable.mall_home_common_bg_shade);
        // The background is set again before tinting, so the tint applies to a freshly set
        // resource rather than to whatever a previous bind left.
        Drawable backgroundDrawable = goodsContainer.getBackground();
        if (nightMode) {
            ViewTintUtils.INSTANCE.applyTint(backgroundDrawable, UiUtils.getColor(R.color.gray_light_4));
        } else {
            ViewTintUtils.INSTANCE.applyTint(backgroundDrawable, UiUtils.getColor(R.color.white));
        }
        coverImage.setFitNightMode(nightMode);
        barrageContainer.setNightMode(nightMode);
        nameText.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_category_title_night : R.color.color_gray));
        pricePrefixText.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_good_price_color_night : R.color.pink));
        priceSymbolText.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_good_price_color_night : R.color.pink));
        priceText.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_good_price_color_night : R.color.pink));
        priceRangeText.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_good_price_color_night : R.color.mall_home_good_price_color));
        likeText.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_status_text_color_night : R.color.mall_home_status_text_color));
        // The report icon swaps between two drawables instead of being tinted.
        reportButton.setBackgroundDrawable(UiUtils.getDrawable(nightMode ? R.drawable.mall_ic_report_home_night : R.drawable.mall_ic_report_home));
    }


    /**
     * Shows the prefix and symbol only when non-empty, and the main price from the first entry of
     * the price list.
     */
    private void bindPrice(HomeFeedsListBean feed) {
        if (!TextUtils.isEmpty(feed.getPricePrefix()) && pricePrefixText != null) {
            pricePrefixText.setVisibility(View.VISIBLE);
            pricePrefixText.setText(feed.getPricePrefix());
        } else {
            pricePrefixText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(feed.getPriceSymbol()) && priceSymbolText != null) {
            priceSymbolText.setVisibility(View.VISIBLE);
            priceSymbolText.setText(feed.getPriceSymbol());
        } else {
            priceSymbolText.setVisibility(View.GONE);
        }

        if (feed.getPriceDesc() != null && feed.getPriceDesc().size() > 0) {
            priceText.setVisibility(View.VISIBLE);
            // Only the first entry is used, for example "99.50".
            String priceStr = feed.getPriceDesc().get(0);
            if (priceStr.contains(".")) {
                // For "99.50" the index is 2, so ".50" (indices 2 to 5) is drawn at 12sp and "99"
                // keeps the view's size.
                int endPosition = priceStr.indexOf(".");
                Spannable sp = new SpannableString(priceStr);
                sp.setSpan(new AbsoluteSizeSpan(UiUtils.sp2px(MallContext.getInstance().getApplication(), 12.0F)), endPosition,
                        priceStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                priceText.setText(sp);
            } else {
                priceText.setText(priceStr);
            }
        } else {
            priceText.setVisibility(View.GONE);
        }
        // More than one price entry shows the range label; unlike the goods card, there is no
        // template check here.
        if (feed.getPriceDesc() != null && feed.getPriceDesc().size() > 1) {
            priceRangeText.setVisibility(View.VISIBLE);
        } else {
            priceRangeText.setVisibility(View.GONE);
        }
    }


    /**
     * Builds tags in the same order and colors as the goods card, but keeps every tag and leaves
     * width trimming to the layout listener.
     */
    private void bindTags(HomeFeedsListBean feed) {
        // The null check on getTags comes first so the later accessors never run on a null tag
        // object.
        boolean isTag = (feed.getTags() != null && ((
                feed.getTags().getMarketingTagNames() != null && feed.getTags().getMarketingTagNames().size() > 0) ||
                (feed.getTags().getItemTagNames() != null && feed.getTags().getItemTagNames().size() > 0) ||
                (feed.getTags().getRecommendTagNames() != null && feed.getTags().getRecommendTagNames().size() > 0) ||
                (feed.getTags().getTypeAndLimitTagName() != null))
        );
        // The tag list from the previous bind is discarded, and resetTagRemoval undoes earlier
        // trimming, so the new bean starts with its full tag set.
        List<HomeGoodsTagLayout.TagItem> tags = new ArrayList<>();
        //重置移除标签的操作
        tagLayout.resetTagRemoval();
        if (isTag) {
            tags.clear();
            int tagTextColor =  nightMode ? R.color.mall_home_pink_night :R.color.mall_goods_recommend_tag_color;
            int tagBgColor = nightMode ? R.drawable.mall_home_picture_tag_color_night : R.drawable.mall_home_picture_tag_color;
            // Each step receives the previous list: type-and-limit, marketing, item, then
            // recommend tags.
            List<HomeGoodsTagLayout.TagItem> typeTags = HomeGoodsTagLayout.addTag(tags, feed.getTags().getTypeAndLimitTagName(),
                    tagTextColor, tagBgColor);
            tagBgColor = nightMode ? R.drawable.mall_goods_marketing_tag_bg_night : R.drawable.mall_goods_marketing_tag_bg;
            tagTextColor = nightMode ? R.color.white_alpha50 : R.color.white;
            List<HomeGoodsTagLayout.TagItem> marketTags = HomeGoodsTagLayout.addTags(typeTags, feed.getTags().getMarketingTagNames(),
                    tagTextColor, tagBgColor);
            tagBgColor = R.drawable.mall_goods_overseas_tag_bg;
            tagTextColor =  R.color.mall_goods_overseas_tag_color;
            List<HomeGoodsTagLayout.TagItem> overseaTags = HomeGoodsTagLayout.addTags(marketTags, feed.getTags().getItemTagNames(),
                    tagTextColor, tagBgColor);
            tagTextColor = nightMode ? R.color.mall_home_pink_night  :R.color.mall_goods_recommend_tag_color;
            tagBgColor = nightMode ? R.drawable.mall_home_picture_tag_color_night : R.drawable.mall_home_picture_tag_color;
            List<HomeGoodsTagLayout.TagItem> recommendTags = HomeGoodsTagLayout.addTags(overseaTags, feed.getTags().getRecommendTagNames(),
                    tagTextColor, tagBgColor);
            tagLayout.setVisibility(View.VISIBLE);
            tagLayout.setItemTags(recommendTags);
        } else {
            tagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the like count with the same rules as the goods card: zero or less hides the view,
     * and above 10000 uses formatCountWan.
     */
    private void bindLike(HomeFeedsListBean feedsListBean) {
        if(likeText != null){
            String likeStr = null;
            if(feedsListBean.getLike()>0){
                // Exactly 10000 goes to formatCount; only 10001 and up use formatCountWan.
                if (feedsListBean.getLike() > 10000) {
                    likeStr = FormatUtils.formatCountWan(feedsListBean.getLike()) + "人想要";
                } else {
                    likeStr = FormatUtils.formatCount(feedsListBean.getLike(), "0") + "人想要";
                }
                likeText.setVisibility(View.VISIBLE);
                likeText.setText(likeStr);
            }else{
                likeText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the comment barrage from the bean's UGC list and records that list in ugcList.
     */
    private void bindUgc(HomeFeedsListBean feedsListBean) {
        // A missing or empty comment list hides the barrage and clears ugcList. The
        // report dialog reads that field.
        if (feedsListBean != null && feedsListBean.getUgcList() != null && feedsListBean.getUgcList().size() > 0) {
            barrageContainer.setVisibility(View.VISIBLE);
            ugcList = feedsListBean.getUgcList();
            barrageContainer.setUgcBarrages(ugcList, 3, new int[]{0, 160, 80});
        } else {
            barrageContainer.setVisibility(View.GONE);
            ugcList = null;
        }
    }


    /**
     * Handles only the report button, since bindReport sets this listener only on that view.
     */
    @Override
    public void onClick(View view) {
        // The dialog opens only while the button is on screen and comments exist, so a tap after
        // bindUgc cleared the list does nothing.
        if (view == reportButton && reportButton != null && reportButton.isShown() && ugcList != null) {
            // Caps the dialog at ten comments; for 25 comments, subList(0, 10) passes the first
            // ten as a view of the same list.
            List<HomeUgc> showItems = ugcList.size() <= 10 ? ugcList : ugcList.subList(0, 10);
            ReportDialog.create(fragment.getActivity(),showItems)
                    .show();
        }
    }

    /**
     * Starts or stops the barrage animation; bind does neither, so the caller controls when
     * comments scroll.
     */
    public void setBarrageRunning(boolean enable){
        if(enable){
            barrageContainer.start();
        }else{
            barrageContainer.stop();
        }
    }

}
