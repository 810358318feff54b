/*
 * Binds an article feed item to a small card with one image, a title and read, comment and like
 * counters, and handles like and comment taps. bind stores the bean and position, refreshes
 * nightMode, loads the first image and fills the counters. It then calls applyTheme, which sets
 * colors and icons and resets liked from the bean. Like taps change the bound bean's stats and
 * like flag in place. onShow reports exposure once per bean, through a flag kept on the bean.
 */
package app.player;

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
import com.mall.ui.home2.HomeReporter;
import com.mall.ui.home2.event.HomeSubViewModel;

public class LittleArticleViewHolder extends TipsViewHolder implements View.OnClickListener {
    private TextView titleView;
    private TextView readView;
    private TextView commentView;
    private TextView likeView;
    private HomeFeedsListBean feed;
    private MallBaseFragment fragment;
    private ImageView likeButton;
    private ImageView commentButton;
    private BilipayImageView cardImage;
    private LinearLayout likeLayout;
    private LinearLayout commentLayout;
    /**
     * Decides whether a like tap likes or unlikes. applyTheme sets it from the bean on every bind,
     * and onClick flips it together with the bean.
     */
    private boolean liked = false;
    private ImageView readIcon;
    private View bottomLine;
    private HomeSubViewModel viewModel;
    /**
     * Refreshed from ThemePreferences.isLightTheme in bind, before loadCardImage and applyTheme
     * read it; when it is true, the _night resources are used.
     */
    private boolean nightMode = false;
    private int position;
    private int templateStyle;
    private LinearLayout containerLayout;

    /**
     * Views are looked up once. Their ids use the article_little prefix that onClick compares
     * against.
     */
    public LittleArticleViewHolder(View itemView, MallBaseFragment fragment, HomeSubViewModel viewModel, int templateStyle) {
        super(itemView);

        this.templateStyle = templateStyle;
        this.fragment = fragment;
        this.viewModel = viewModel;
        titleView = itemView.findViewById(R.id.article_little_title);
        readView = itemView.findViewById(R.id.article_little_read);
        likeView = itemView.findViewById(R.id.article_little_like);
        commentView = itemView.findViewById(R.id.article_little_comment);
        cardImage = itemView.findViewById(R.id.article_little_img);
        commentButton = itemView.findViewById(R.id.article_little_comment_btn);
        likeButton = itemView.findViewById(R.id.article_little_like_btn);
        readIcon = itemView.findViewById(R.id.article_little_read_img);
        containerLayout = itemView.findViewById(R.id.mall_home_article_little_container);
        commentLayout = itemView.findViewById(R.id.article_little_comment_layout);
        likeLayout = itemView.findViewById(R.id.article_little_like_layout);
        bottomLine = itemView.findViewById(R.id.bottom_line);
    }

    /**
     * A null bean is ignored, leaving the previous item and listeners in place.
     */
    public void bind(final HomeFeedsListBean bean, final int pos) {
        if (bean != null) {
            feed = bean;
            this.position = pos;

            nightMode = ThemePreferences.isLightTheme(MallContext.getInstance().getApplication());

            loadCardImage(bean);

            titleView.setText(bean.getTitle());
            titleView.getPaint().setFakeBoldText(true);


            // 阅读数为0时隐藏
            if (bean.getStats() == null || bean.getStats().getView() == 0) {
                readView.setVisibility(View.GONE);
                readIcon.setVisibility(View.GONE);
            } else {
                readView.setText(FormatUtils.formatCountWan(bean.getStats().getView()));
                readView.setVisibility(View.VISIBLE);
                readIcon.setVisibility(View.VISIBLE);
            }
            // A zero reply or like count shows the label text instead of a number: like 0 shows
            // mall_home_like, like 3 shows formatCountWan(3).
            if (bean.getStats() != null) {
                commentView.setText(bean.getStats().getReply() == 0 ? FormatUtils.getStringById(R.string.mall_home_comment) : FormatUtils.formatCountWan(bean.getStats().getReply()));
                likeView.setText(bean.getStats().getLike() == 0 ? FormatUtils.getStringById(R.string.mall_home_like) : FormatUtils.formatCountWan(bean.getStats().getLike()));

            } else {
                commentView.setText(FormatUtils.getStringById(R.string.mall_home_comment));
                likeView.setText(FormatUtils.getStringById(R.string.mall_home_like));
            }


            // The icon and liked set here are replaced by applyTheme below, which also sets liked
            // to false when the bean is not liked.
            if (bean.isLike()) {
                likeButton.setImageResource(R.drawable.mall_ic_like);
                liked = true;
            }

            // All six views route to onClick, which tells like from comment only by view id.
            likeView.setOnClickListener(this);
            likeButton.setOnClickListener(this);
            likeLayout.setOnClickListener(this);
            commentView.setOnClickListener(this);
            commentButton.setOnClickListener(this);
            commentLayout.setOnClickListener(this);


            //apply 属性
            applyTheme(bean);

            // The listener is replaced on each bind and captures bean and pos, so it reports and
            // opens the jump URL of the latest bound item.
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeReporter.reportFeedExposure(R.string.mall_statistics_home_card_click, bean, pos, templateStyle);
                    //首页-feeds流templateId卡片点击(Android)
                    HomeReporter.reportFeedClick(R.string.mall_statistics_home_card_click_v3, bean, pos, templateStyle, 101);

                    if (fragment != null) {
                        fragment.openUrl(bean.getJumpUrlForNa());
                    }
                }
            });
        }
    }

    /**
     * Sets the background, text colors, bottom line color and icons by nightMode. It takes the
     * like icon and the liked flag from the bean, so it must run after feed is set.
     */
    private void applyTheme(HomeFeedsListBean feedsListBean) {
        containerLayout.setBackgroundDrawable(UiUtils.getDrawable(nightMode ? R.drawable.mall_home_article_little_bg_night : R.drawable.mall_home_card_bg_v2));
        //属性加载
        titleView.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_article_card_title_color_night : R.color.mall_home_article_card_title_color));
        likeView.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_status_text_color_night : R.color.mall_home_status_text_color));
        commentView.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_status_text_color_night : R.color.mall_home_status_text_color));
        readView.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_status_text_color_night : R.color.mall_home_status_text_color));

        bottomLine.setBackgroundColor(UiUtils.getColor(nightMode ? R.color.mall_home_status_bottom_line_night : R.color.mall_home_status_divide_line_color));

        if (feedsListBean.isLike()) {
            likeButton.setImageResource(nightMode ? R.drawable.mall_ic_liked_night : R.drawable.mall_ic_liked);
            liked = true;
        } else {
            likeButton.setImageResource(nightMode ? R.drawable.mall_ic_like_night : R.drawable.mall_ic_like);
            liked = false;
        }
        commentButton.setImageResource(nightMode ? R.drawable.mall_ic_comment_night : R.drawable.mall_ic_comment);
        readIcon.setImageResource(nightMode ? R.drawable.mall_ic_read_night : R.drawable.mall_ic_read);

    }

    /**
     * 加载头图
     */
    private void loadCardImage(HomeFeedsListBean card) {
        // Only the first URL is used. A null or empty list leaves the previous image in place.
        if (card != null && card.getImageUrls() != null && card.getImageUrls().size() != 0) {
            ImageLoader.loadImage(card.getImageUrls().get(0), cardImage);
            cardImage.setFitNightMode(nightMode);
        }

    }

    @Override
    public void onClick(View view) {
        //点赞
        if (view.getId() == R.id.article_little_like || view.getId() == R.id.article_little_like_btn || view.getId() == R.id.article_little_like_layout) {
            // A login is attempted first, and the tap does nothing unless the helper then reports
            // a logged-in user.
            AccountLoginHelper2 helper = new AccountLoginHelper2(fragment.getActivity());
            helper.login();
            if (!helper.isLoggedIn())
                return;
            // Liking sends event code 1, shows the liked icon and adds one to the count. For
            // example, like 2 becomes 3 and shows formatCountWan(3). With no stats, a new stats
            // bean with like 1 is attached.
            if (!liked) {//未点赞
                if (feed == null)
                    return;
                if (viewModel != null && feed.getArticleId() != null) {
                    viewModel.sendEvent(feed.getArticleId(), 1);
                }
                likeButton.setImageResource(nightMode ? R.drawable.mall_ic_liked_night : R.drawable.mall_ic_liked);
                if (feed.getStats() == null) {
                    likeView.setText(FormatUtils.intToString(1));
                    HomeFeedsListStatsBean s = new HomeFeedsListStatsBean();
                    s.setLike(1);
                    feed.setStats(s);
                } else {
                    long likeNum = feed.getStats().getLike();
                    ++likeNum;
                    likeView.setText(likeNum <= 0 ? FormatUtils.getStringById(R.string.mall_home_like) : FormatUtils.formatCountWan(likeNum));
                    feed.getStats().setLike(likeNum);
                }
                feed.setIsLike(true);
                liked = true;
            } else {//已经点过赞
                // Unliking sends event code 2 and subtracts one. A result of 0 or below shows the
                // like label, so 1 becomes 0 and shows the mall_home_like text.
                if (feed == null)
                    return;
                if (viewModel != null && feed.getArticleId() != null) {
                    viewModel.sendEvent(feed.getArticleId(), 2);
                }
                likeButton.setImageResource(nightMode ? R.drawable.mall_ic_like_night : R.drawable.mall_ic_like);
                if (feed.getStats() == null) {
                    likeView.setText(FormatUtils.getStringById(R.string.mall_home_like));
                    HomeFeedsListStatsBean s = new HomeFeedsListStatsBean();
                    s.setLike(0);
                    feed.setStats(s);
                } else {
                    long likeNum = feed.getStats().getLike();
                    --likeNum;
                    likeView.setText(likeNum <= 0 ? FormatUtils.getStringById(R.string.mall_home_like) : FormatUtils.formatCountWan(likeNum));
                    feed.getStats().setLike(likeNum);
                }
                liked = false;
                feed.setIsLike(false);
            }
        }

        //点击评论
        if (view.getId() == R.id.article_little_comment || view.getId() == R.id.article_little_comment_btn || view.getId() == R.id.article_little_comment_layout) {
            // Comment taps open the bound bean's comment URL. feed is read unchecked here, so bind
            // must have run first.
            if (fragment != null) {
                fragment.openUrl(feed.getCommentJumpUrl());
            }
        }
    }

    @Override
    public void onShow() {

        // The flag lives on the bean, so a rebind of the same bean does not report again. The
        // second report passes code 102, while the card click passes 101.
        if (feed != null) {// 曝光只上报一次
            if (feed.getHasEventLog() ==0 ){
                HomeReporter.reportFeedExposure(R.string.mall_statistics_home_card_show, feed, position, templateStyle);
                //首页-feeds流templateId卡片曝光/展示(Android)
                HomeReporter.reportFeedClick(R.string.mall_statistics_home_card_show_v3, feed, position, templateStyle, 102);
                feed.setHasEventLog(1);
            }
        }
    }
}
