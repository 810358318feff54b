/*
 * Binds a home feed card that pairs a user comment (text, optional image, author) with a product
 * block (title, image, price, pre-sale tag, buy button). bind stores the feed and position, reads
 * the theme flag, then runs bindPrice, bindImages, bindPreSaleTags and applyTheme; the last three
 * read that flag, so it must be set first. Two tap areas open different URLs: the comment area
 * opens the UGC jump URL and the goods area the item jump URL. Both first report an exposure and a
 * click with code 101. onShow reports a show once per feed bean with code 102 by setting the
 * bean's event-log flag.
 */
package app.player;

import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.bilibili.magicasakura.widgets.TintTextView;
import com.mall.base.ImageLoader;
import com.mall.base.context.MallContext;
import com.mall.domain.home2.bean.HomeFeedsListBean;
import com.mall.ui.base.MallBaseFragment;
import com.bilibili.lib.bilipay.ui.widget.BilipayImageView;
import com.mall.ui.base.TipsViewHolder;
import com.mall.ui.base.ViewTintUtils;
import com.mall.ui.home2.HomeGoodsTagLayout;
import com.mall.ui.home2.HomeReporter;

import java.util.ArrayList;
import java.util.List;

public class HomeFeedCommentHolder extends TipsViewHolder implements View.OnClickListener {

    private View commentContainer;
    private View clickContainer;
    private View imgContainer;
    private View contentContainer;
    private BilipayImageView commentImg;
    private TextView commentContent;
    private TextView commentAuthor;
    private TextView goodsTitle;
    private HomeGoodsTagLayout tagLayout;
    private BilipayImageView goodsImg;
    private TextView pricePrefix;
    private TextView price;
    private TextView priceSymbol;
    private View goodsContainer;
    private TextView priceRange;
    private TintTextView buyButton;

    /**
     * Set from isLightTheme on each accepted bind; true selects the night colors, tags and
     * drawables.
     */
    private boolean nightMode = false;
    /**
     * Last accepted feed, read by onShow; left unchanged when bind rejects an item.
     */
    private HomeFeedsListBean feed;
    private int position;
    /**
     * Page index sent with every report, fixed for the life of the holder.
     */
    private int pageIndex;
    private MallBaseFragment fragment;

    public HomeFeedCommentHolder(View itemView, final MallBaseFragment mallBaseFragment, int pageIndex) {
        super(itemView);
        fragment = mallBaseFragment;
        this.pageIndex = pageIndex;
        commentContainer = itemView.findViewById(R.id.homen_feed_comment_container);
        clickContainer = itemView.findViewById(R.id.comment_click_container);
        imgContainer = itemView.findViewById(R.id.img_container);
        contentContainer = itemView.findViewById(R.id.comment_content_container);
        commentImg = (BilipayImageView) itemView.findViewById(R.id.home_feed_comment_img);
        commentContent = (TextView) itemView.findViewById(R.id.home_feed_comment_content);
        commentAuthor = (TextView) itemView.findViewById(R.id.home_feed_comment_author);
        goodsTitle = (TextView) itemView.findViewById(R.id.home_feed_comment_goods_title);

        tagLayout = (HomeGoodsTagLayout) itemView.findViewById(R.id.home_feed_comment_tags);
        goodsImg = (BilipayImageView) itemView.findViewById(R.id.home_feed_comment_goods_img);
        pricePrefix = (TextView) itemView.findViewById(R.id.home_feed_comment_goods_price_prefix);
        price = (TextView) itemView.findViewById(R.id.home_feed_comment_goods_price);
        priceSymbol = (TextView) itemView.findViewById(R.id.home_feed_comment_goods_price_symbol);

        goodsContainer = itemView.findViewById(R.id.home_feed_comment_goods_container);
        priceRange = (TextView) itemView.findViewById(R.id.home_feed_comment_goods_price_range);
        buyButton = (TintTextView) itemView.findViewById(R.id.home_feed_comment_goods_buy);
    }

    public void bind(final HomeFeedsListBean item, int index) {
        // Items lacking a subject name or display message are not bound, so the views and
        // listeners keep the state the previous item left.
        if (item == null || item.getSubjectName() == null || item.getDisplayMessage() == null) {
            return;
        }
        feed = item;
        position = index;

        goodsTitle.setText(item.getSubjectName());
        commentContent.setText(item.getDisplayMessage());
        // Fake bold is set on the paint, making the comment text render bold without a bold
        // typeface.
        commentContent.getPaint().setFakeBoldText(true);

        nightMode = ThemePreferences.isLightTheme(MallContext.getInstance().getApplication());

        // The order matters: the image, tag and theme helpers read the nightMode set just above.
        bindPrice(item);
        bindImages(item);
        bindPreSaleTags(item);
        applyTheme();

        clickContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both tap areas send the same exposure and click reports with code 101; only the
                // opened URL differs.
                HomeReporter.reportFeedExposure(R.string.mall_statistics_home_card_click, item, index, pageIndex);
                HomeReporter.reportFeedClick(R.string.mall_statistics_home_card_click_v3, item, index, pageIndex,
                        101);
                if (fragment != null) {
                    fragment.openUrl(item.getUgcJumpUrlForNa());
                }
            }
        });

        goodsContainer.setOnClickListener(v -> {
            HomeReporter.reportFeedExposure(R.string.mall_statistics_home_card_click, item, index, pageIndex);
            HomeReporter.reportFeedClick(R.string.mall_statistics_home_card_click_v3, item, index, pageIndex,
                    101);
            if (fragment != null) {
                fragment.openUrl(item.getJumpUrlForNa());
            }
        });
    }

    private void bindPrice(HomeFeedsListBean feed) {
        // Prefix and symbol are shown only when non-empty and otherwise set GONE, so an absent
        // value takes no space.
        if (!TextUtils.isEmpty(feed.getPricePrefix())) {
            pricePrefix.setVisibility(View.VISIBLE);
            pricePrefix.setText(feed.getPricePrefix());
        } else {
            pricePrefix.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(feed.getPriceSymbol())) {
            priceSymbol.setVisibility(View.VISIBLE);
            priceSymbol.setText(feed.getPriceSymbol());
        } else {
            priceSymbol.setVisibility(View.GONE);
        }
        if (feed.getPriceDesc() != null && feed.getPriceDesc().size() > 0) {
            price.setVisibility(View.VISIBLE);
            // Only the first price entry is displayed; a second entry instead turns on the
            // price-range label below.
            String priceText = feed.getPriceDesc().get(0);
            // The part from the first dot to the end is drawn at 12sp, e.g. "199.50" gives
            // dotIndex 3, so ".50" is smaller while "199" keeps the view's text size.
            if (priceText.contains(".")) {
                int dotIndex = priceText.indexOf(".");
                SpannableString spannableString = new SpannableString(priceText);
                spannableString.setSpan(new AbsoluteSizeSpan(UiUtils.sp2px(MallContext.getInstance().getApplication(), 12.0F)), dotIndex,
                        priceText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                price.setText(spannableString);
            } else {
                price.setText(priceText);
            }
        } else {
            price.setVisibility(View.GONE);
        }

        // More than one price entry means a range; the label shows a fixed string resource, not
        // the prices.
        if (feed.getPriceDesc() != null && feed.getPriceDesc().size() > 1) {
            priceRange.setVisibility(View.VISIBLE);
            priceRange.setText(R.string.mall_home_feed_good_price_range);
        } else {
            priceRange.setVisibility(View.GONE);
        }

        // An empty uName clears the author text. Otherwise the name gets an
        // "@" prefix, e.g. "abc" becomes "@abc".
        if (!TextUtils.isEmpty(feed.getuName())) {
            String uName = "@" + feed.getuName();
            commentAuthor.setText(uName);
        } else {
            commentAuthor.setText("");
        }
    }

    /**
     * Derives the themed colors and drawables from nightMode, so it must run after nightMode is
     * set; it changes appearance only, not text or visibility.
     */
    private void applyTheme() {
        commentAuthor.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_status_text_color_night : R.color.mall_home_status_text_color));
        goodsTitle.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_article_card_title_color_night : R.color.mall_home_article_card_title_color));
        commentContent.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_article_card_title_color_night : R.color.mall_home_article_card_title_color));
        // The shaded background is set first and then read back, so the tint goes on the drawable
        // the container now shows: gray_light_4 in the night branch, white otherwise.
        commentContainer.setBackgroundResource(R.drawable.mall_home_common_bg_shade);
        Drawable drawable = commentContainer.getBackground();
        if (nightMode) {
            ViewTintUtils.INSTANCE.applyTint(drawable, UiUtils.getColor(R.color.gray_light_4));
        } else {
            ViewTintUtils.INSTANCE.applyTint(drawable, UiUtils.getColor(R.color.white));
        }

        goodsContainer.setBackgroundResource(nightMode ? R.drawable.mall_home_comment_item_bg_night : R.drawable.mall_home_comment_item_bg);
        goodsTitle.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_article_card_title_color_night : R.color.mall_home_article_card_title_color));
        commentAuthor.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_status_text_color_night : R.color.mall_home_status_text_color));
        commentContent.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_article_card_title_color_night : R.color.mall_home_article_card_title_color));
        price.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_good_price_color_night : R.color.mall_home_good_price_color));
        priceSymbol.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_good_price_color_night : R.color.mall_home_good_price_color));
        buyButton.setTextColor(nightMode ? UiUtils.getColor(R.color.mall_home_comment_text_buy_night) : UiUtils.getColor(R.color.mall_home_comment_text_buy));
        Drawable arrow = UiUtils.getDrawable(nightMode ? R.drawable.mall_home_feed_comment_arrow_night : R.drawable.mall_home_feed_comment_arrow);
        // setCompoundDrawables draws with the drawable's existing bounds, so they are set to its
        // minimum size first; without this the arrow may not appear.
        arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
        buyButton.setCompoundDrawables(null, null, arrow, null);
        priceRange.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_good_price_color_night : R.color.mall_home_good_price_color));
        pricePrefix.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_good_price_color_night : R.color.mall_home_good_price_color));
    }

    private void bindImages(HomeFeedsListBean feed) {
        if (feed == null) {
            return;
        }

        String commentUrl = feed.getCommentImg();
        // Without a comment image, the image box is hidden and the text keeps only a 2dp top
        // margin; with one, the text also gets a 10dp left margin beside the image.
        if (TextUtils.isEmpty(commentUrl)) {
            // The cast requires contentContainer's parent to be a ConstraintLayout.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) contentContainer.getLayoutParams();
            params.setMargins(0, UiUtils.dp2px(MallContext.getInstance().getApplication(), 2.0F), 0, 0);
            contentContainer.setLayoutParams(params);

            imgContainer.setVisibility(View.GONE);
        } else {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) contentContainer.getLayoutParams();
            params.setMargins(UiUtils.dp2px(MallContext.getInstance().getApplication(), 10.0F), UiUtils.dp2px(MallContext.getInstance().getApplication(), 2.0F), 0, 0);
            contentContainer.setLayoutParams(params);

            imgContainer.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(commentUrl, commentImg);
        }
        String imgUrl = feed.getItemImg();
        // The goods image is loaded on every call, in both comment-image cases.
        ImageLoader.loadImage(imgUrl, goodsImg);
        // Both image views follow the theme flag, including the comment image when its box is
        // hidden.
        commentImg.setFitNightMode(nightMode);
        goodsImg.setFitNightMode(nightMode);
    }

    private void bindPreSaleTags(HomeFeedsListBean feed) {
        // A null tag name hides the tag row; otherwise exactly one tag is built from it.
        if (feed == null || feed.getPreSaleTagName() == null) {
            tagLayout.setVisibility(View.GONE);
            return;
        }
        tagLayout.setVisibility(View.VISIBLE);

        List<HomeGoodsTagLayout.TagItem> tags = new ArrayList<>();
        List<String> tagStrings = new ArrayList<>();
        tagStrings.add(feed.getPreSaleTagName());

        // The night and day branches differ only in the text color and background drawable
        // resources passed to addTags.
        if (nightMode) {
            tags = HomeGoodsTagLayout.addTags(tags, tagStrings,
                    R.color.mall_home_picture_tag_color_night,
                    R.drawable.mall_home_picture_tag_color_night);
        } else {
            tags = HomeGoodsTagLayout.addTags(tags, tagStrings,
                    R.color.mall_home_picture_tag_color,
                    R.drawable.mall_home_picture_tag_color);
        }
        tagLayout.setItemTags(tags);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onShow() {
        // Reports only on the first show of a feed bean: the flag lives on the bean, so recycling
        // or rebinding the same bean does not report twice, and nothing is reported before an
        // accepted bind.
        if (feed == null || feed.getHasEventLog() != 0) {
            return;
        }
        HomeReporter.reportFeedExposure(R.string.mall_statistics_home_card_show, feed, position, pageIndex);
        // The show goes to the v3 report with code 102, while taps use 101.
        HomeReporter.reportFeedClick(R.string.mall_statistics_home_card_show_v3, feed, position, pageIndex,
                102);
        feed.setHasEventLog(1);
    }
}
