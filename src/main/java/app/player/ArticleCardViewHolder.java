/*
 * Binds one article feed item to an article card in a RecyclerView grid and lets the user like the
 * article or open its comments. The template id decides between a single-image layout and a
 * three-image layout. bind stores the bean and position, then runs bindTags, bindStats, bindLayout
 * and bindColors, which all read the nightMode flag that bind refreshes first, so bind must run
 * before any tap or onShow. The like handler changes the bound bean's stats and like flag in
 * place, so a later rebind of the same bean shows the toggled state. onShow reports exposure at
 * most once per bean, through a flag kept on the bean itself.
 */
package app.player;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mall.base.ImageLoader;
import com.mall.base.context.MallContext;
import com.mall.domain.home2.bean.HomeFeedTemplateIdEnum;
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

public class ArticleCardViewHolder extends TipsViewHolder implements View.OnClickListener {

    private MallBaseFragment fragment;
    private LinearLayout likeLayout;
    private LinearLayout commentLayout;
    private LinearLayout articleImageContainer;
    private HomeGoodsTagLayout tagLayout;
    private LinearLayout defaultImageContainer;
    private TextView titleView;
    private TextView commentView;
    private TextView likeView;
    private ImageView commentButton;
    private ImageView likeButton;
    private ImageView readIcon;
    private TextView readView;
    private BilipayImageView cardImage;
    private View multiImageList;
    private BilipayImageView multiImage1;
    private BilipayImageView multiImage2;
    private BilipayImageView multiImage3;
    private BilipayImageView defaultMultiImage1;
    private BilipayImageView defaultMultiImage2;
    private BilipayImageView defaultMultiImage3;
    private HomeSubViewModel viewModel;
    private HomeFeedsListBean feed;
    private View cardContainer;
    /**
     * Mirrors the bound bean's isLike: bindColors sets it on every bind and onClick flips it
     * together with the bean. It alone decides whether a tap on the like views likes or unlikes.
     */
    private boolean liked = false;
    private View bottomLine;
    private RelativeLayout contentLayout;
    /**
     * Copied from ThemePreferences.isLightTheme on each bind; when it is true, every resource
     * choice in this class takes the _night variant.
     */
    private boolean nightMode;
    /**
     * Only the values 2 and 3 are tested, both in bindLayout; the value is also passed to every
     * report call.
     */
    private int templateStyle;//同一款卡片的不同变种样式，templateId相同时，可能会有小卡样式
    /**
     * Adapter position saved at bind time and read only by onShow; the card click listener uses
     * its own captured pos instead.
     */
    private int position;
    public ArticleCardViewHolder(View itemView, MallBaseFragment fragment, HomeSubViewModel viewModel, int templateStyle) {
        super(itemView);

        this.fragment = fragment;
        this.viewModel = viewModel;
        // Every view is looked up once here, and the holder keeps it for all later binds.
        cardContainer = itemView.findViewById(R.id.home_article_item_container);
        titleView = itemView.findViewById(R.id.article_title);
        commentView = itemView.findViewById(R.id.article_comment);
        likeView = itemView.findViewById(R.id.article_like);
        readView = itemView.findViewById(R.id.article_read);
        commentButton = itemView.findViewById(R.id.article_comment_btn);
        likeButton = itemView.findViewById(R.id.article_like_btn);
        readIcon = itemView.findViewById(R.id.article_read_img);
        tagLayout = itemView.findViewById(R.id.article_tags);
        cardImage = itemView.findViewById(R.id.article_card_img);
        multiImageList = itemView.findViewById(R.id.article_multi_img_list);
        bottomLine = itemView.findViewById(R.id.bottom_line);
        contentLayout = itemView.findViewById(R.id.article_content_layout);
        commentLayout = itemView.findViewById(R.id.article_comment_layout);
        likeLayout = itemView.findViewById(R.id.article_like_layout);

        // The six three-image views and both containers are searched under multiImageList, so that
        // layout must hold all of them.
        defaultImageContainer = multiImageList.findViewById(R.id.default_img_container);
        articleImageContainer = multiImageList.findViewById(R.id.article_img_container);
        multiImage1 = multiImageList.findViewById(R.id.article_multi_img1);
        multiImage2 = multiImageList.findViewById(R.id.article_multi_img2);
        multiImage3 = multiImageList.findViewById(R.id.article_multi_img3);
        defaultMultiImage1 = multiImageList.findViewById(R.id.default_multi_img1);
        defaultMultiImage2 = multiImageList.findViewById(R.id.default_multi_img2);
        defaultMultiImage3 = multiImageList.findViewById(R.id.default_multi_img3);
        this.templateStyle = templateStyle;
    }


    /**
     * A null bean is ignored, so the holder keeps showing its previous item with its previous
     * listeners.
     */
    public void bind(final HomeFeedsListBean bean, final int pos) {
        if (bean != null) {
            feed = bean;
            this.position = pos;
            titleView.setText(bean.getTitle());
            titleView.getPaint().setFakeBoldText(true);
            nightMode = ThemePreferences.isLightTheme(MallContext.getInstance().getApplication());


            // 加载图
            if (bean.getImageUrls() != null && bean.getTemplateId() != null) {
                // Only the four listed template ids change image visibility. Any other id, or a
                // null URL list, leaves cardImage and multiImageList as the previous bind left
                // them.
                String templateId = bean.getTemplateId();
                if (templateId.equals(HomeFeedTemplateIdEnum.INFO_THREE.getValue())
                        || templateId.equals(HomeFeedTemplateIdEnum.PICTURE_THREE.getValue())) {
                    cardImage.setVisibility(View.GONE);
                    multiImageList.setVisibility(View.VISIBLE);
                    loadMultiImages(bean);
                } else if (templateId.equals(HomeFeedTemplateIdEnum.INFO_ONE.getValue())
                        || templateId.equals(HomeFeedTemplateIdEnum.PICTURE_ONE.getValue())) {
                    cardImage.setVisibility(View.VISIBLE);
                    multiImageList.setVisibility(View.GONE);
                    loadCardImage(bean);
                }
            }


            // All four helpers read nightMode set above. bindColors also resets liked from the
            // bean, and onClick relies on that value.
            bindTags(bean);
            bindStats(bean);
            bindLayout(bean);

            bindColors(bean);

            // A new listener is installed on each bind and captures bean and pos as finals. A
            // click therefore reports and opens the jump URL of the item bound last.
            cardContainer.setOnClickListener(new View.OnClickListener() {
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

            // The holder itself handles the like and comment taps. onClick tells them apart only
            // by view id, so the text, icon and layout of each group act the same.
            likeButton.setOnClickListener(this);
            likeView.setOnClickListener(this);
            likeLayout.setOnClickListener(this);
            commentButton.setOnClickListener(this);
            commentView.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
        }
    }

    /**
     * Wraps tagName in a one-element list and picks the tag color and background by nightMode.
     * When tagName is null nothing is called, so tagLayout keeps whatever tags it had before.
     */
    private void bindTags(HomeFeedsListBean bean) {
        // tag加载
        if (bean.getTagName() != null) {
            ArrayList<HomeGoodsTagLayout.TagItem> tagItemList = new ArrayList<>();
            List<String> tagList = new ArrayList<>();
            tagList.add(bean.getTagName());
            List<HomeGoodsTagLayout.TagItem> tagItems = HomeGoodsTagLayout.addTags(tagItemList, tagList, nightMode ? R.color.mall_home_picture_tag_color_night : R.color.mall_home_picture_tag_color, nightMode ? R.drawable.mall_home_picture_tag_color_night : R.drawable.mall_home_picture_tag_color);
            tagLayout.setItemTags(tagItems);
        }

    }

    /**
     * Sets text colors and the like, comment and read icons by nightMode. It sets liked to match
     * bean.isLike(), so the next like tap toggles from the bean's current state.
     */
    private void bindColors(HomeFeedsListBean bean) {
        //属性加载
        titleView.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_article_card_title_color_night : R.color.mall_home_article_card_title_color));
        likeView.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_status_text_color_night : R.color.mall_home_status_text_color));
        commentView.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_status_text_color_night : R.color.mall_home_status_text_color));
        readView.setTextColor(UiUtils.getColor(nightMode ? R.color.mall_home_status_text_color_night : R.color.mall_home_status_text_color));

        if (bean.isLike()) {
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
     * A zero count shows the label string instead of a number: reply 0 shows the mall_home_comment
     * text, while reply 12 shows formatCountWan(12). When stats are missing, both views show their
     * labels.
     */
    private void bindStats(HomeFeedsListBean bean) {
        if (bean.getStats() != null) {
            commentView.setText(bean.getStats().getReply() == 0 ? FormatUtils.getStringById(R.string.mall_home_comment) : FormatUtils.formatCountWan(bean.getStats().getReply()));
            likeView.setText(bean.getStats().getLike() == 0 ? FormatUtils.getStringById(R.string.mall_home_like) : FormatUtils.formatCountWan(bean.getStats().getLike()));

        } else {
            commentView.setText(FormatUtils.getStringById(R.string.mall_home_comment));
            likeView.setText(FormatUtils.getStringById(R.string.mall_home_like));
        }
    }

    /**
     * Style 2 gets the little-card background, no content padding, a 10dp top padding on the title
     * and a visible bottom line. Every other style gets the shade drawable tinted gray_light_4 or
     * white. Both branches hide the read counter and icon when stats are missing or the view count
     * is 0. Nothing here runs when the template id is null.
     */
    private void bindLayout(HomeFeedsListBean bean) {
        //布局加载
        if (bean.getTemplateId() != null) {
            if (templateStyle == 2) {
                cardContainer.setBackgroundDrawable(UiUtils.getDrawable(nightMode ? R.drawable.mall_home_article_little_bg_night : R.drawable.mall_home_card_bg_v2));
                contentLayout.setPadding(0, 0, 0, 0);
                titleView.setPadding(0, UiUtils.dp2px(MallContext.getInstance().getApplication(), 10), 0, 0);
                bottomLine.setVisibility(View.VISIBLE);
                bottomLine.setBackgroundColor(UiUtils.getColor(nightMode ? R.color.mall_home_status_bottom_line_night : R.color.mall_home_status_divide_line_color));
                if (bean.getStats() == null || bean.getStats().getView() == 0) {
                    readView.setVisibility(View.GONE);
                    readIcon.setVisibility(View.GONE);
                } else {
                    readView.setText(FormatUtils.formatCountWan(bean.getStats().getView()));
                    readView.setVisibility(View.VISIBLE);
                    readIcon.setVisibility(View.VISIBLE);
                }
            } else {
                Drawable drawable = UiUtils.getDrawable(R.drawable.mall_home_common_bg_shade);
                if (nightMode) {
                    ViewTintUtils.INSTANCE.applyTint(drawable,
                            UiUtils.getColor(R.color.gray_light_4));
                } else {
                    ViewTintUtils.INSTANCE.applyTint(drawable,
                            UiUtils.getColor(R.color.white));
                }
                cardContainer.setBackgroundDrawable(drawable);
                if (bean.getStats() == null || bean.getStats().getView() == 0) {
                    readView.setVisibility(View.GONE);
                    readIcon.setVisibility(View.GONE);
                } else {
                    readView.setText(FormatUtils.formatCountWan(bean.getStats().getView()));
                    readView.setVisibility(View.VISIBLE);
                    readIcon.setVisibility(View.VISIBLE);
                }
            }


            // 无tag时按样式调整卡片外边距
            if (TextUtils.isEmpty(bean.getTagName())) {
                if (templateStyle == 3) {
                    // The cast requires the item to be laid out by a GridLayoutManager. Sizes are
                    // converted from dp: style 3 gets a 3dp top margin and zero sides, style 2
                    // gets 3.5dp sides and a 16.5dp top. Other styles keep their current margins.
                    GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) cardContainer.getLayoutParams();
                    params.setMargins(UiUtils.dp2px(MallContext.getInstance().getApplication(), 0f), UiUtils.dp2px(MallContext.getInstance().getApplication(), 3f), UiUtils.dp2px(MallContext.getInstance().getApplication(), 0f), 0);
                    cardContainer.setLayoutParams(params);
                } else if (templateStyle == 2) {
                    GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) cardContainer.getLayoutParams();
                    params.setMargins(UiUtils.dp2px(MallContext.getInstance().getApplication(), 3.5f), UiUtils.dp2px(MallContext.getInstance().getApplication(), 16.5f), UiUtils.dp2px(MallContext.getInstance().getApplication(), 3.5f), 0);
                    cardContainer.setLayoutParams(params);
                }

            }
        }

    }


    /**
     * 加载单图
     */
    private void loadCardImage(HomeFeedsListBean card) {
        // Only the first URL is loaded. A null or empty list loads nothing, and the view keeps its
        // previous image.
        if (card != null && card.getImageUrls() != null && card.getImageUrls().size() != 0) {
            ImageLoader.loadImage(card.getImageUrls().get(0), cardImage);
            cardImage.setFitNightMode(nightMode);
        }

    }

    /**
     * 加载三图
     */
    private void loadMultiImages(HomeFeedsListBean card) {
        // INFO_THREE fills the article container; any other id fills the default container, and
        // from bind that is PICTURE_THREE. The loop loads at most the first three URLs, by index.
        // With two URLs, slots 1 and 2 get images and slot 3 is not reloaded. URLs past the third
        // are ignored.
        if (card != null && card.getImageUrls() != null && card.getImageUrls().size() != 0) {
            if (card.getTemplateId() != null && card.getTemplateId().equals(HomeFeedTemplateIdEnum.INFO_THREE.getValue())) {
                articleImageContainer.setVisibility(View.VISIBLE);
                defaultImageContainer.setVisibility(View.GONE);

                // Here the default images are hidden one by one as well as through their
                // container. The other branch leaves the article images' own visibility untouched.
                defaultMultiImage1.setVisibility(View.GONE);
                defaultMultiImage2.setVisibility(View.GONE);
                defaultMultiImage3.setVisibility(View.GONE);
                for (int i = 0; i < card.getImageUrls().size(); i++) {
                    if (i == 0) {
                        ImageLoader.loadImage(card.getImageUrls().get(0), multiImage1);
                    }
                    if (i == 1) {
                        ImageLoader.loadImage(card.getImageUrls().get(1), multiImage2);
                    }
                    if (i == 2) {
                        ImageLoader.loadImage(card.getImageUrls().get(2), multiImage3);
                    }
                }
                multiImage1.setFitNightMode(nightMode);
                multiImage2.setFitNightMode(nightMode);
                multiImage3.setFitNightMode(nightMode);


            } else {
                articleImageContainer.setVisibility(View.GONE);
                defaultImageContainer.setVisibility(View.VISIBLE);
                for (int i = 0; i < card.getImageUrls().size(); i++) {

                    if (i == 0) {
                        ImageLoader.loadImage(card.getImageUrls().get(0), defaultMultiImage1);
                    }
                    if (i == 1) {
                        ImageLoader.loadImage(card.getImageUrls().get(1), defaultMultiImage2);
                    }
                    if (i == 2) {
                        ImageLoader.loadImage(card.getImageUrls().get(2), defaultMultiImage3);
                    }
                }
                defaultMultiImage1.setFitNightMode(nightMode);
                defaultMultiImage2.setFitNightMode(nightMode);
                defaultMultiImage3.setFitNightMode(nightMode);

            }
        }
    }

    @Override
    public void onClick(View view) {
        // A login is attempted first, and the tap is dropped unless the helper then reports a
        // logged-in user.
        if (view.getId() == R.id.article_like || view.getId() == R.id.article_like_btn || view.getId() == R.id.article_like_layout) {
            AccountLoginHelper2 helper = new AccountLoginHelper2(fragment.getActivity());
            helper.login();
            if (!helper.isLoggedIn())
                return;
            // Liking sends event code 1 for the article id, shows the liked icon and adds one to
            // the count. For example, like 4 becomes 5 and shows formatCountWan(5). With no stats,
            // a new stats bean with like 1 is attached.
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
                    s.setLike(1L);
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
                if (feed == null)
                    return;
                // Unliking mirrors liking with event code 2 and a decrement. Any result of 0 or
                // below shows the like label, so 1 becomes 0 and shows the mall_home_like text.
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
                feed.setIsLike(false);
                liked = false;
            }
        }
        //点击评论
        if (view.getId() == R.id.article_comment || view.getId() == R.id.article_comment_btn || view.getId() == R.id.article_comment_layout) {
            // Comment taps open the bound bean's comment URL; feed is read without a check here,
            // so bind must have run first.
            if (fragment != null) {
                fragment.openUrl(feed.getCommentJumpUrl());
            }
        }

    }

    @Override
    public void onShow() {
        // hasEventLog is stored on the bean, so rebinding the same bean to any holder does not
        // report again. Both reports pass the stored position and templateStyle; the second passes
        // code 102 where the card click passes 101.
        if (feed != null){// 曝光只上报一次
            if (feed.getHasEventLog()==0){
                HomeReporter.reportFeedExposure(R.string.mall_statistics_home_card_show, feed, position, templateStyle);
                //首页-feeds流templateId卡片曝光/展示(Android)
                HomeReporter.reportFeedClick(R.string.mall_statistics_home_card_show_v3, feed, position, templateStyle, 102);
                feed.setHasEventLog(1);
            }
        }

    }
}
