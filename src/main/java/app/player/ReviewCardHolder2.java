/*
 * Binds a review feed to a card with a title, like count, cover image, one optional tag and a
 * theme-dependent background, and reports shows and clicks through HomeReporter. All child views
 * are looked up once in the constructor. bind stores the feed and position that onShow reports,
 * and sets nightMode before bindImage, bindTags and applyNightTheme read it. It also installs a
 * new click listener on every call.
 */
package app.player;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mall.base.ImageLoader;
import com.mall.base.context.MallContext;
import com.mall.domain.home2.bean.HomeFeedsListBean;
import com.mall.ui.base.MallBaseFragment;
import com.bilibili.lib.bilipay.ui.widget.BilipayImageView;
import com.mall.ui.base.TipsViewHolder;
import com.mall.ui.base.ViewTintUtils;
import com.mall.ui.home2.HomeGoodsTagLayout;
import com.mall.ui.home2.HomeReporter;
import com.mall.ui.home2.event.HomeSubViewModel;

import java.util.ArrayList;
import java.util.List;

public class ReviewCardHolder2 extends TipsViewHolder {

    private MallBaseFragment fragment;
    private View container;
    private TextView titleView;
    private TextView likeView;
    private ImageView likeButton;
    private HomeGoodsTagLayout tagLayout;
    private HomeFeedsListBean feed;
    private BilipayImageView cover;
    private int sourceType = 0;
    private HomeSubViewModel viewModel;
    /**
     * Set from ThemePreferences on each bind and read by the image, tag and theme steps that
     * follow.
     */
    private boolean nightMode = false;
    private int position;

    public ReviewCardHolder2(View itemView, MallBaseFragment fragment, HomeSubViewModel viewModel, int sourceType) {
        super(itemView);
        this.fragment = fragment;
        this.viewModel = viewModel;
        container = itemView.findViewById(ResourceIds10.IdRes2.home_review_item_container);
        titleView = itemView.findViewById(ResourceIds10.IdRes2.home_review_title);
        likeView = itemView.findViewById(ResourceIds10.IdRes2.home_review_like);
        likeButton = itemView.findViewById(ResourceIds10.IdRes2.home_review_like_btn);
        tagLayout = itemView.findViewById(ResourceIds10.IdRes2.home_review_tags);
        cover = itemView.findViewById(ResourceIds10.IdRes2.home_review_card_img);
        this.sourceType = sourceType;
    }

    public void bind(HomeFeedsListBean feedsListBean, final int position) {
        if (feedsListBean == null) {
            return;
        }
        this.feed = feedsListBean;
        this.position = position;
        feed = feedsListBean;
        titleView.setText(feedsListBean.getTitle());
        titleView.getPaint().setFakeBoldText(true);
        // With no stats, or a like count of zero, the view shows the mall_home_like string instead
        // of a number. Any other count goes through formatCountWan.
        if (feedsListBean.getStats() != null) {
            long likeCount = feedsListBean.getStats().getLike();
            likeView.setText(likeCount == 0 ?
                    FormatUtils.getStringById(ResourceIds10.StringRes2.mall_home_like) :
                    FormatUtils.formatCountWan(likeCount));
        } else {
            likeView.setText(FormatUtils.getStringById(ResourceIds10.StringRes2.mall_home_like));
        }

        nightMode = ThemePreferences.isLightTheme(MallContext.getInstance().getApplication());
        // Made visible first because bindImage hides the cover when there are no images, and a
        // recycled card would otherwise stay hidden.
        cover.setVisibility(View.VISIBLE);
        bindImage(feedsListBean);
        bindTags(feedsListBean);
        applyNightTheme(feedsListBean);
        // Both reports run before the URL opens. The open is skipped when no fragment was
        // supplied.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeReporter.reportFeedExposure(ResourceIds10.StringRes2.mall_statistics_home_card_click, feedsListBean, position, sourceType);
                HomeReporter.reportFeedClick(ResourceIds10.StringRes2.mall_statistics_home_card_click_v3, feedsListBean, position, sourceType, 101);
                if (fragment != null) {
                    fragment.openUrl(feedsListBean.getJumpUrlForNa());
                }
            }
        });
    }

    /**
     * Tints a drawable obtained from DensityUtils2 and then installs it as the background. The
     * text colours follow nightMode.
     */
    private void applyNightTheme(HomeFeedsListBean currFeed) {
        Drawable backgroundDrawable =
                DensityUtils2.getDrawable(ResourceIds10.DrawableRes.mall_home_common_bg_shade);
        if (nightMode) {
            ViewTintUtils.INSTANCE.applyTint(backgroundDrawable, DensityUtils2.getColor(ResourceIds10.ColorRes2.gray_light_4));
        } else {
            ViewTintUtils.INSTANCE.applyTint(backgroundDrawable, DensityUtils2.getColor(ResourceIds10.ColorRes2.white));
        }

        container.setBackgroundDrawable(backgroundDrawable);
        titleView.setTextColor(DensityUtils2.getColor(nightMode ?
                ResourceIds10.ColorRes2.mall_home_article_card_title_color_night :
                ResourceIds10.ColorRes2.mall_home_article_card_title_color));
        likeView.setTextColor(DensityUtils2.getColor(nightMode ?
                ResourceIds10.ColorRes2.mall_home_status_text_color_night :
                ResourceIds10.ColorRes2.mall_home_status_text_color));
        // The like button is dimmed in night mode and turned grayscale otherwise.
        if (nightMode) {
            ViewTintUtils.INSTANCE.applyDimmed(likeButton);
        } else {
            ViewTintUtils.INSTANCE.applyGrayscale(likeButton);
        }
    }

    /**
     * Only the first URL is loaded. A null feed, a null list or an empty list hides the cover
     * instead.
     */
    private void bindImage(HomeFeedsListBean feedsListBean) {
        if (feedsListBean != null && feedsListBean.getImageUrls() != null && feedsListBean.getImageUrls().size() != 0) {
            ImageLoader.loadImage(feedsListBean.getImageUrls().get(0), cover);
            cover.setFitNightMode(nightMode);
        } else {
            cover.setVisibility(View.GONE);
        }
    }

    private void bindTags(HomeFeedsListBean feedsListBean) {
        // Visibility depends only on whether the name is null, so an empty name still shows the
        // layout.
        tagLayout.setVisibility(feedsListBean.getTagName() != null ? View.VISIBLE : View.GONE);
        if (feedsListBean.getTagName() != null) {
            // The single tag name is wrapped in a list so addTags can build the item. Night mode
            // changes only the text colour, since both branches use the same background drawable.
            List<HomeGoodsTagLayout.TagItem> tagItems = new ArrayList<>();
            List<String> tagNames = new ArrayList<>();
            tagNames.add(feedsListBean.getTagName());
            if (nightMode) {
                tagItems = HomeGoodsTagLayout.addTags(
                        tagItems,
                        tagNames,
                        ResourceIds10.ColorRes2.mall_home_article_card_title_color_night,
                        ResourceIds10.DrawableRes.mall_home_review_tag_color);
            } else {
                tagItems = HomeGoodsTagLayout.addTags(
                        tagItems,
                        tagNames,
                        ResourceIds10.ColorRes2.mall_home_review_tag_color,
                        ResourceIds10.DrawableRes.mall_home_review_tag_color);
            }
            tagLayout.setItemTags(tagItems);
        }
    }

    @Override
    public void onShow() {
        // Reports the show once per feed bean by setting hasEventLog on the bean, using code 102.
        if (feed != null && feed.getHasEventLog() == 0) {
            HomeReporter.reportFeedExposure(ResourceIds10.StringRes2.mall_statistics_home_card_show, feed, position, sourceType);
            HomeReporter.reportFeedClick(ResourceIds10.StringRes2.mall_statistics_home_card_show_v3, feed, position, sourceType, 102);
            feed.setHasEventLog(1);
        }
    }
}
