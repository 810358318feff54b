/*
 * Binds one review feed item to a card showing a title, an optional cover and tag, and like and
 * comment counts, and handles taps on it. bind stores the bean and position and fills the text. It
 * then runs loadCover, bindTags and applyTheme, which all read the nightMode field that bind sets
 * just before them. Tapping the card reports a click and opens the item's link. Tapping the like
 * controls toggles the like state on screen and in the bean, and tapping the comment controls
 * opens the comment link. onShow reports an exposure only while the bean's hasEventLog flag is
 * still 0, then sets it to 1.
 */
package app.player;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mall.base.ImageLoader;
import com.mall.base.context.MallContext;
import com.mall.domain.home2.bean.HomeFeedsListBean;
import com.mall.domain.home2.bean.HomeFeedsListStatsBean;
import com.mall.ui.base.MallBaseFragment;
import com.bilibili.lib.bilipay.ui.widget.BilipayImageView;
import com.mall.ui.base.TipsViewHolder;
import com.mall.ui.base.ViewTintUtils;
import com.mall.ui.home2.HomeGoodsTagLayout;
import com.mall.ui.home2.HomeReporter;
import com.mall.ui.home2.event.HomeSubViewModel;

import java.util.ArrayList;
import java.util.List;

public class ReviewCardHolder extends TipsViewHolder implements View.OnClickListener {

    private View container;
    private TextView titleView;
    private TextView likeView;
    private TextView commentView;
    private BilipayImageView coverImage;
    private HomeGoodsTagLayout tagLayout;

    private LinearLayout likeLayout;
    private LinearLayout commentLayout;
    /**
     * Mirrors bean.isLike() as of the last applyTheme call and is flipped by each accepted like
     * tap; onClick reads it to choose between liking and unliking.
     */
    private boolean liked = false;

    private ImageView likeBtn;
    private ImageView commentBtn;

    /**
     * The bound bean; onClick and onShow write stats, the like flag and the event-log flag back
     * into it, so those changes are seen when the same bean is bound again.
     */
    private HomeFeedsListBean feed;
    private MallBaseFragment fragment;
    private boolean nightMode;
    private HomeSubViewModel viewModel;
    private int position;
    private int sourceType;

    /**
     * Looks up every child view once, so the item layout must contain all these ids. The card tap
     * and the comment tap check fragment for null before opening a link.
     */
    public ReviewCardHolder(View itemView, MallBaseFragment fragment, HomeSubViewModel viewModel, int sourceType) {
        super(itemView);
        this.fragment = fragment;
        this.viewModel = viewModel;
        container = itemView.findViewById(R.id.home_review_item_container);
        commentLayout = itemView.findViewById(R.id.home_review_comment_layout);
        likeLayout = itemView.findViewById(R.id.home_review_like_layout);
        titleView = itemView.findViewById(R.id.home_review_title);
        commentView = itemView.findViewById(R.id.home_review_comment);
        likeView = itemView.findViewById(R.id.home_review_like);
        commentBtn = itemView.findViewById(R.id.home_review_comment_btn);
        likeBtn = itemView.findViewById(R.id.home_review_like_btn);
        tagLayout = itemView.findViewById(R.id.home_review_tags);
        coverImage = itemView.findViewById(R.id.home_review_card_img);
        this.sourceType = sourceType;
    }

    /**
     * A null bean returns early and leaves the views showing whatever was bound before. Each count
     * shows a placeholder string when it is zero or stats are missing, e.g. reply 0 shows the
     * mall_home_comment string while reply 12 shows formatCountWan(12).
     */
    public void bind(final HomeFeedsListBean bean, final int pos) {
        if (bean == null) {
            return;
        }
        feed = bean;
        position = pos;
        feed = bean;

        titleView.setText(bean.getTitle());
        titleView.getPaint().setFakeBoldText(true);
        if (null != bean.getStats()) {
            commentView.setText(bean.getStats().getReply() == 0
                    ? FormatUtils.getStringById(R.string.mall_home_comment) : FormatUtils.formatCountWan(bean.getStats().getReply()));
            likeView.setText(bean.getStats().getLike() == 0
                    ? FormatUtils.getStringById(R.string.mall_home_like) : FormatUtils.formatCountWan(bean.getStats().getLike()));
        } else {
            commentView.setText(FormatUtils.getStringById(R.string.mall_home_comment));
            likeView.setText(FormatUtils.getStringById(R.string.mall_home_like));
        }

        // Read again on every bind, so a theme change shows up the next time the card is bound.
        nightMode = ThemePreferences.isNightTheme(MallContext.getInstance().getApplication());
        // Reset to visible because loadCover may have hidden the cover for a previous bean on this
        // reused holder.
        coverImage.setVisibility(View.VISIBLE);
        loadCover(bean);
        // 标签
        bindTags(bean);
        //主题模式
        applyTheme(bean);
        // Captures this bind's bean and pos, so each rebind replaces the listener with one for the
        // new item.
        container.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeReporter.reportFeedExposure(R.string.mall_statistics_home_card_click, bean, pos, sourceType);
                        // A tap passes 101 here, while onShow passes 102 to the same reporter
                        // call.
                        HomeReporter.reportFeedClick(R.string.mall_statistics_home_card_click_v3, bean, pos, sourceType, 101);
                        //跳转
                        if (null != fragment) {
                            fragment.openUrl(bean.getJumpUrlForNa());
                        }
                    }
                });

        // All three like views and all three comment views share this holder's onClick, which
        // tells them apart by view id.
        likeBtn.setOnClickListener(this);
        likeView.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        commentView.setOnClickListener(this);
        commentBtn.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
    }

    /**
     * Tints a fresh shade drawable gray in night mode and white otherwise, then sets the text
     * colors and icons for the mode. It also syncs liked with bean.isLike(), so it must run on
     * every bind before any like tap is handled.
     */
    private void applyTheme(HomeFeedsListBean bean) {
        Drawable drawable = UiUtils.getDrawable(R.drawable.mall_home_common_bg_shade);
        if (nightMode) {
            ViewTintUtils.INSTANCE.applyTint(drawable, UiUtils.getColor(R.color.gray_light_4));
        } else {
            ViewTintUtils.INSTANCE.applyTint(drawable, UiUtils.getColor(R.color.white));
        }
        container.setBackgroundDrawable(drawable);

        titleView.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_article_card_title_color_night : R.color.mall_home_article_card_title_color));
        likeView.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_status_text_color_night : R.color.mall_home_status_text_color));
        commentView.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_status_text_color_night : R.color.mall_home_status_text_color));

        if (bean.isLike()) {
            likeBtn.setImageResource(nightMode ? R.drawable.mall_ic_liked_night : R.drawable.mall_ic_liked);
            liked = true;
        } else {
            likeBtn.setImageResource(nightMode ? R.drawable.mall_ic_like_night : R.drawable.mall_ic_like);
            liked = false;
        }

        commentBtn.setImageResource(nightMode ? R.drawable.mall_ic_comment_night : R.drawable.mall_ic_comment);
    }

    private void loadCover(HomeFeedsListBean bean) {
        // Only the first URL is used. A null or empty list skips loading and hides the cover.
        if (bean == null || bean.getImageUrls() == null || bean.getImageUrls().size() == 0) {
            coverImage.setVisibility(View.GONE);
            return;
        }
        ImageLoader.loadImage(bean.getImageUrls().get(0), coverImage);
        // nightMode must already be set by bind at this point.
        coverImage.setFitNightMode(nightMode);
    }

    /**
     * Builds the tag list from a one-element list that holds only getTagName().
     */
    private void bindTags(HomeFeedsListBean bean) {
        // With a null tag name the tag layout is hidden.
        if (null != bean.getTagName()) {
            tagLayout.setVisibility(View.VISIBLE);
            List<HomeGoodsTagLayout.TagItem> tagItem = new ArrayList<>();
            List<String> temp = new ArrayList<>();
            temp.add(bean.getTagName());
            tagItem = nightMode
                    ? HomeGoodsTagLayout.addTags(tagItem, temp, R.color.mall_home_picture_tag_color_night, R.drawable.mall_home_picture_tag_color_night)
                    : HomeGoodsTagLayout.addTags(tagItem, temp, R.color.mall_home_picture_tag_color, R.drawable.mall_home_picture_tag_color);
            tagLayout.setItemTags(tagItem);
        } else {
            tagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A like tap first calls login on a helper built from the fragment's activity. It goes on only
     * if the helper then reports a logged-in user and a bean is bound. When an article id exists,
     * liking sends 1 and unliking sends 2 through the view model. The icon, count, bean stats and
     * bean like flag are updated right away, without waiting for any result.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home_review_like || v.getId() == R.id.home_review_like_btn
                || v.getId() == R.id.home_review_like_layout) {
            AccountLoginHelper2 loginHelper = new AccountLoginHelper2(fragment.getActivity());
            loginHelper.login();
            if (loginHelper.isLoggedIn() && null != feed) {
                if (!liked) {
                    if (null != viewModel && null != feed.getArticleId()) {
                        viewModel.sendEvent(feed.getArticleId(), 1);
                    }
                    likeBtn.setImageResource(nightMode ? R.drawable.mall_ic_liked_night : R.drawable.mall_ic_liked);
                    // Missing stats are created. For example, liking with no stats shows 1 and
                    // stores a like count of 1.
                    if (feed.getStats() == null) {
                        likeView.setText(FormatUtils.intToString(1));
                        HomeFeedsListStatsBean statsBean = new HomeFeedsListStatsBean();
                        statsBean.setLike(1);
                        feed.setStats(statsBean);
                    } else {
                        // Example: 4 likes become 5 and show formatCountWan(5). A result at or
                        // below zero shows the placeholder string instead.
                        long like = feed.getStats().getLike() + 1;
                        likeView.setText(like <= 0 ? FormatUtils.getStringById(R.string.mall_home_like) : FormatUtils.formatCountWan(like));
                        feed.getStats().setLike(like);
                    }
                    feed.setIsLike(true);
                    liked = true;
                } else {
                    if (null != viewModel && null != feed.getArticleId()) {
                        viewModel.sendEvent(feed.getArticleId(), 2);
                    }
                    likeBtn.setImageResource(nightMode ? R.drawable.mall_ic_like_night : R.drawable.mall_ic_like);
                    if (feed.getStats() == null) {
                        likeView.setText(FormatUtils.getStringById(R.string.mall_home_like));
                        HomeFeedsListStatsBean statsBean1 = new HomeFeedsListStatsBean();
                        statsBean1.setLike(0);
                        feed.setStats(statsBean1);
                    } else {
                        // Example: 1 like becomes 0, which shows the placeholder string; the new
                        // value is stored even when it is zero or below.
                        long like = feed.getStats().getLike() - 1;
                        likeView.setText(like <= 0 ? FormatUtils.getStringById(R.string.mall_home_like) : FormatUtils.formatCountWan(like));
                        feed.getStats().setLike(like);
                    }
                    feed.setIsLike(false);
                    liked = false;
                }
            }
        }
        // The like ids and the comment ids do not overlap, so at most one of the two branches runs
        // per tap.
        if (v.getId() == R.id.home_review_comment || v.getId() == R.id.home_review_comment_btn
                || v.getId() == R.id.home_review_comment_layout) {
            //跳转
            if (null != fragment) {
                fragment.openUrl(feed.getCommentJumpUrl());
            }
        }
    }


    /**
     * Override of TipsViewHolder.onShow. Once the bean's hasEventLog is set to 1, later calls for
     * the same bean report nothing, even after it is bound again.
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
