/*
 * Builds and binds the grouped list for the review home page from two sources: a ReviewIndex set
 * in one piece and a list of recommended reviews that grows page by page. Each setter stores its
 * data and calls refresh(), which runs buildGroups to lay out the sections in a fixed order:
 * banner, unreviewed-media card, hot media, editor picks, then recommended reviews with the shared
 * footer. newItemViewHolder maps each view type to a holder, and bindView uses getPositionInGroup
 * to pick the matching list element. The nested holders render single items, send click reports
 * and open routes; the unreviewed-media card also writes a preference that buildGroups reads to
 * hide it.
 */
package com.bilibili.bangumi.ui.page.review;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.BannerAdapter;
import app.player.BangumiHelper;
import app.player.BangumiRouter;
import app.player.CallbackViewHolder;
import app.player.CountFormatter2;
import app.player.GroupedAdapter;
import app.player.ItemAdapter2;
import app.player.MyReviewReporter;
import shared.R;
import app.player.ReviewHomeReporter;
import app.player.SectionHeaderViewHolder;
import app.player.ShadowSpaceViewHolder;
import app.player.ThemeUtils;

import com.bilibili.base.BiliPreferences;
import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor;
import com.bilibili.bangumi.data.page.review.RecommendReview;
import com.bilibili.bangumi.data.page.review.ReviewIndex;
import com.bilibili.bangumi.data.page.review.ReviewMediaBase;
import com.bilibili.bangumi.data.page.review.ReviewPublishInfo;
import tv.danmaku.biliplayer.features.interact.widgets.ratingbar.ReviewRatingBar;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.ArrayList;
import java.util.List;

public class ReviewIndexAdapter extends GroupedAdapter {

    /**
     * The view type values also serve as group ids: the fragment looks up the recommended-review
     * group with getGroupById(ITEM_VIEW_TYPE_RECOMMEND_REVIEW), and reads these constants to
     * choose span sizes and item offsets.
     */
    static final int ITEM_VIEW_TYPE_REVIEW_BANNER = 100;
    static final int ITEM_VIEW_TYPE_SPACE = 101;
    static final int ITEM_VIEW_TYPE_HOT_MEDIA_HEADER = 110;
    static final int ITEM_VIEW_TYPE_INDEX_MEDIA = 111;
    static final int ITEM_VIEW_TYPE_EDITOR_RECOMMEND_HEADER = 120;
    static final int ITEM_VIEW_TYPE_EDITOR_TOPIC = 121;
    static final int ITEM_VIEW_TYPE_EDITOR_RECOMMEND_MEDIA = 122;
    static final int ITEM_VIEW_TYPE_DYNAMIC_HEADER = 130;
    static final int ITEM_VIEW_TYPE_RECOMMEND_REVIEW = 131;
    static final int ITEM_VIEW_TYPE_FOOTER_VIEW = 132;
    static final int ITEM_VIEW_TYPE_UNREVIEWED_MEDIA = 141;

    /**
     * Caps on how many editor topics, editor-recommended media and banners are shown, however many
     * the index holds. buildGroups and bindView both apply them, so group sizes and list indexes
     * stay in step.
     */
    private static int topicLimit = 2;
    private static int mediaLimit = 3;
    private static int bannerLimit = 5;

    /**
     * Passed to the short-review publish screen and checked in
     * ReviewIndexFragment.onActivityResult, which refreshes the page when a publish returns
     * RESULT_OK.
     */
    public static int REQUEST_CODE_PUBLISH = 1111;

    private ReviewIndexFragment fragment;

    private ReviewIndex reviewIndex;
    /**
     * Holds every page of recommended reviews loaded so far. It is never null, so appends and
     * clears need no check.
     */
    private List<RecommendReview> recommendReviews;
    /**
     * The fragment owns this view and toggles its loading and refresh layouts; the adapter only
     * shows it as the single footer item.
     */
    private View footerView;

    public ReviewIndexAdapter(ReviewIndexFragment fragment, View footerView) {
        this.fragment = fragment;
        recommendReviews = new ArrayList<>();
        this.footerView = footerView;
    }

    /**
     * A null index is ignored, so the previously shown index stays on screen.
     */
    public void setReviewIndex(ReviewIndex index) {
        if (index != null) {
            this.reviewIndex = index;
            refresh();
        }
    }

    /**
     * When isAppend is false the list is replaced, not extended. An empty first page therefore
     * clears the list, and buildGroups then drops both the reviews group and the footer group. A
     * null list leaves everything unchanged.
     */
    public void appendRecommendReviews(List<RecommendReview> reviews, boolean isAppend) {
        if (reviews != null) {
            if (!isAppend) {
                recommendReviews.clear();
            }
            recommendReviews.addAll(reviews);
            refresh();
        }
    }

    @Override
    protected void buildGroups(GroupBuilder builder) {
        // Until the index arrives nothing is built, not even recommended reviews that have already
        // loaded; they appear on the refresh triggered by setReviewIndex.
        if (reviewIndex == null) {
            return;
        }

        if (reviewIndex.banners != null && reviewIndex.banners.size() > 0) {
            // One item for the whole banner carousel; bindView passes at most bannerLimit banners
            // to it.
            builder.addGroup(1, ITEM_VIEW_TYPE_REVIEW_BANNER);
        }

        // shown unless the user closed this media before, and only from user level 4 on
        if (reviewIndex.unreviewedMedia != null && reviewIndex.unreviewedMedia.mediaList != null
                && reviewIndex.unreviewedMedia.mediaList.size() > 0 && (BiliPreferences.getInstance(fragment.getContext()).getLong(fragment.getString(R.string.pref_bangumi_review_index_closed_media), 0L) != reviewIndex.unreviewedMedia.mediaList.get(0).mediaId)
                && BiliAccount.getInstance(fragment.getContext()).getLevel(fragment.getContext()) >= 4) {
            // The card is followed by a spacer group so it stands apart from the hot-media
            // section.
            builder.addGroup(1, ITEM_VIEW_TYPE_UNREVIEWED_MEDIA);
            builder.addGroup(1, ITEM_VIEW_TYPE_SPACE);
        }

        if (reviewIndex.indexMedia != null && reviewIndex.indexMedia.size() > 0) {
            // Capped at three items, and the fragment gives this type two of six spans, so the
            // section fills exactly one row.
            builder.addGroupWithHeader(Math.min(reviewIndex.indexMedia.size(), 3), ITEM_VIEW_TYPE_INDEX_MEDIA, ITEM_VIEW_TYPE_HOT_MEDIA_HEADER);
        }

        boolean hasEditorTopics = reviewIndex.editorTopics != null && reviewIndex.editorTopics.size() > 0;
        boolean hasEditorRecommend = reviewIndex.editorRecommend != null && reviewIndex.editorRecommend.size() > 0;
        if (hasEditorRecommend || hasEditorTopics) {
            builder.addGroup(1, ITEM_VIEW_TYPE_SPACE);
            // A header with no items (item count 0, item type -1), so topics and recommended media
            // share a single editor header.
            builder.addGroupWithHeader(0, -1, ITEM_VIEW_TYPE_EDITOR_RECOMMEND_HEADER);
            if (hasEditorTopics) {
                // Topics get three of six spans, so the cap of two fills one row.
                builder.addGroup(Math.min(topicLimit, reviewIndex.editorTopics.size()), ITEM_VIEW_TYPE_EDITOR_TOPIC);
            }
            if (hasEditorRecommend) {
                builder.addGroup(Math.min(mediaLimit, reviewIndex.editorRecommend.size()), ITEM_VIEW_TYPE_EDITOR_RECOMMEND_MEDIA);
            }
        }

        if (recommendReviews != null && recommendReviews.size() > 0) {
            builder.addGroup(1, ITEM_VIEW_TYPE_SPACE);
            // Header and items form one group; the refresh button in the fragment scrolls to this
            // group's start position.
            builder.addGroupWithHeader(recommendReviews.size(), ITEM_VIEW_TYPE_RECOMMEND_REVIEW, ITEM_VIEW_TYPE_DYNAMIC_HEADER);
            // The footer is added only when at least one recommended review exists.
            builder.addGroup(1, ITEM_VIEW_TYPE_FOOTER_VIEW);
        }
    }

    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
        // Both editor-recommended media and recommended reviews use RecommendReviewHolder;
        // bindView tells them apart by view type. Unknown types return null.
        switch (viewType) {
            case ITEM_VIEW_TYPE_REVIEW_BANNER:
                return ReviewBannerHolder.create(parent, this, fragment);
            case ITEM_VIEW_TYPE_EDITOR_TOPIC:
                return EditorTopicHolder.create(parent, this);
            case ITEM_VIEW_TYPE_INDEX_MEDIA:
                return IndexMediaHolder.create(parent, this);
            case ITEM_VIEW_TYPE_SPACE:
                return new ShadowSpaceViewHolder(parent, this);
            case ITEM_VIEW_TYPE_EDITOR_RECOMMEND_MEDIA:
            case ITEM_VIEW_TYPE_RECOMMEND_REVIEW:
                return RecommendReviewHolder.create(parent, this);
            case ITEM_VIEW_TYPE_DYNAMIC_HEADER:
                return new DynamicHeaderHolder(parent, this);
            case ITEM_VIEW_TYPE_EDITOR_RECOMMEND_HEADER:
                return new EditorRecommendHeaderHolder(parent, this);
            case ITEM_VIEW_TYPE_HOT_MEDIA_HEADER:
                return new HotMediaHeaderHolder(parent, this);
            case ITEM_VIEW_TYPE_UNREVIEWED_MEDIA:
                return UnreviewedMediaHolder.create(parent, this);
            case ITEM_VIEW_TYPE_FOOTER_VIEW:
                // Wraps the same footer view each time, so the fragment's visibility changes to
                // that view show up in the list.
                return new CallbackViewHolder(footerView, this);
            default:
                return null;
        }
    }

    @Override
    public void bindView(CallbackViewHolder holder, int position, View convertView) {
        // Dispatch is by holder class and not by view type, except inside RecommendReviewHolder,
        // which covers two types.
        if (holder instanceof ReviewBannerHolder) {
            ((ReviewBannerHolder) holder).setItems(reviewIndex.banners.subList(0, Math.min(bannerLimit, reviewIndex.banners.size())));
        }

        // getPositionInGroup gives the offset within the group. Because buildGroups caps the group
        // size at the list size, the index stays in range.
        if (holder instanceof IndexMediaHolder) {
            ((IndexMediaHolder) holder).bind(reviewIndex.indexMedia.get(getPositionInGroup(position)));
        }

        if (holder instanceof EditorTopicHolder) {
            int positionInGroup = getPositionInGroup(position);
            ((EditorTopicHolder) holder).bind(reviewIndex.editorTopics.get(positionInGroup), positionInGroup);
        }

        if (holder instanceof RecommendReviewHolder) {
            // Both types come to the same holder class, so the view type decides which list to
            // read and which bind arguments to pass.
            int type = getItemViewType(position);
            int positionInGroup = getPositionInGroup(position);
            if (type == ITEM_VIEW_TYPE_EDITOR_RECOMMEND_MEDIA) {
                ((RecommendReviewHolder) holder).bind(reviewIndex.editorRecommend.get(positionInGroup), false, 1);
                // The first media item gets layout mode 1 only when no topic row sits above it
                // under the shared editor header.
                if ((reviewIndex.editorTopics == null || reviewIndex.editorTopics.size() == 0) && positionInGroup == 0) {
                    ((RecommendReviewHolder) holder).setLayoutMode(1);
                }
                // This compares against the capped editorRecommend count. It
                // runs after the mode 1 check, so with a single media item both modes are applied
                // in turn.
                if (positionInGroup == Math.min(mediaLimit, reviewIndex.editorRecommend.size()) - 1) {
                    ((RecommendReviewHolder) holder).setLayoutMode(2);
                }
            }

            // Recommended reviews are read from the adapter's own paged list, not from the index;
            // the first one after the dynamic header gets layout mode 1.
            if (type == ITEM_VIEW_TYPE_RECOMMEND_REVIEW) {
                ((RecommendReviewHolder) holder).bind(recommendReviews.get(positionInGroup), true, 2);
                if (positionInGroup == 0) {
                    ((RecommendReviewHolder) holder).setLayoutMode(1);
                }
            }
        }

        if (holder instanceof UnreviewedMediaHolder) {
            ((UnreviewedMediaHolder) holder).bind(reviewIndex.unreviewedMedia);
        }
    }


    /**
     * Card for one editor topic: cover image and title. A click reports the topic with its stored
     * position and opens the topic link.
     */
    static class EditorTopicHolder extends CallbackViewHolder {

        private StaticImageView coverView;
        private TextView titleView;

        private ReviewIndex.ReviewEditorTopic editorTopic;

        public EditorTopicHolder(View itemView, ItemAdapter2 callback) {
            super(itemView, callback);

            coverView = (StaticImageView) BangumiHelper.findView(itemView, R.id.cover);
            titleView = (TextView) BangumiHelper.findView(itemView, R.id.title);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks that arrive before the first bind do nothing, because editorTopic is
                    // still null.
                    if (editorTopic != null) {
                        ReviewHomeReporter.reportEditorTopicClick(editorTopic, ((Integer) itemView.getTag()).intValue());
                        BangumiRouter.openUri(v.getContext(), editorTopic.link);
                    }
                }
            });
        }

        public static EditorTopicHolder create(ViewGroup parent, ItemAdapter2 callback) {
            return new EditorTopicHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bangumi_item_review_index_recommend_card, parent, false), callback);
        }

        public void bind(ReviewIndex.ReviewEditorTopic topic, int position) {
            this.editorTopic = topic;
            ImageLoader.getInstance().loadImageWithListener(editorTopic.getCoverUrl(), coverView, ImageLoadMonitor.INSTANCE);
            titleView.setText(editorTopic.title);
            // Set on every bind because holders are recycled; the click listener reads this tag
            // back as the report position.
            itemView.setTag(position);
        }
    }

    /**
     * Card for one hot media: cover, title, score and rating bar. A click opens the review detail
     * for that media id.
     */
    static class IndexMediaHolder extends CallbackViewHolder {

        private StaticImageView coverView;
        private TextView titleView;
        private TextView scoreView;
        private ReviewRatingBar ratingBar;

        private ReviewIndex.IndexMedia indexMedia;

        public IndexMediaHolder(View itemView, ItemAdapter2 callback) {
            super(itemView, callback);

            coverView = (StaticImageView) BangumiHelper.findView(itemView, R.id.cover);
            titleView = (TextView) BangumiHelper.findView(itemView, R.id.title);
            scoreView = (TextView) BangumiHelper.findView(itemView, R.id.score);
            ratingBar = (ReviewRatingBar) BangumiHelper.findView(itemView, R.id.rating);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (indexMedia != null) {
                        ReviewHomeReporter.reportWorksClick(indexMedia);
                        BangumiRouter.openReviewDetail(v.getContext(), indexMedia.mediaId, 35);
                    }
                }
            });
        }

        public static IndexMediaHolder create(ViewGroup parent, ItemAdapter2 callback) {
            return new IndexMediaHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bangumi_item_review_index_media, parent, false), callback);
        }

        public void bind(ReviewIndex.IndexMedia indexMedia) {
            this.indexMedia = indexMedia;

            ImageLoader.getInstance().loadImageWithListener(indexMedia.coverUrl, coverView, ImageLoadMonitor.INSTANCE);

            titleView.setText(indexMedia.title);

            // A positive score shows its number in the score style with the rating bar. Zero or
            // less shows the no-score text in its own style and hides the bar.
            if (indexMedia.score > 0) {
                scoreView.setText(String.valueOf(indexMedia.score));
                scoreView.setTextAppearance(itemView.getContext(), R.style.BangumiReviewIndexMediaScore);
                ratingBar.setVisibility(View.VISIBLE);
            } else {
                scoreView.setText(R.string.bangumi_review_no_score);
                scoreView.setTextAppearance(itemView.getContext(), R.style.BangumiReviewIndexMediaScore_NoScore);
                ratingBar.setVisibility(View.GONE);
            }

            // Runs in both branches, so a hidden bar still holds the current score, including 0.
            ratingBar.setRating(indexMedia.score);
        }
    }

    /**
     * Carousel over review banners. Each bind replaces the items and restarts auto-play, and a
     * click on a banner with a link reports it and opens that link.
     */
    static class ReviewBannerHolder extends BannerAdapter<ReviewIndex.ReviewBanner> {

        private ReviewIndexFragment fragment;

        public ReviewBannerHolder(View itemView, ItemAdapter2 callback, ReviewIndexFragment fragment) {
            super(itemView, callback);
            this.fragment = fragment;
        }

        public static ReviewBannerHolder create(ViewGroup parent, ItemAdapter2 callback, ReviewIndexFragment fragment) {
            return new ReviewBannerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bangumi_item_common_banner_34_10, parent, false), callback, fragment);
        }

        @Override
        protected BannerItem2<ReviewIndex.ReviewBanner> createItem(List<ReviewIndex.ReviewBanner> data, int position) {
            // One banner item per data entry, wrapping the entry at that position.
            return new ReviewBannerItem(data.get(position));
        }

        @Override
        public void onClick(BannerItem2<ReviewIndex.ReviewBanner> bannerItem) {
            // A banner with an empty link is not clickable. The report index comes from the item's
            // place in bannerItems.
            if (!TextUtils.isEmpty(bannerItem.data.link)) {
                ReviewHomeReporter.reportBannerClick(bannerItem.data, bannerItems.indexOf(bannerItem));
                BangumiRouter.openUri(itemView.getContext(), bannerItem.data.link);
            }
        }

        @Override
        public void setItems(List<ReviewIndex.ReviewBanner> data) {
            // Auto-play is started after the items are replaced, so it runs on the new set.
            super.setItems(data);
            startAutoPlay();
        }

        static class ReviewBannerItem extends BannerAdapter.BannerItem2<ReviewIndex.ReviewBanner> {

            public ReviewBannerItem(ReviewIndex.ReviewBanner data) {
                super(data);
            }

            @Override
            public String getImageUrl() {
                return data.imageUrl;
            }

            @Override
            public String getTitle() {
                // A null title becomes an empty string for the carousel.
                return data.title == null ? "" : data.title;
            }

            @Override
            public View createView(ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bangumi_layout_banner_item_ad, parent, false);
                // Loads the banner image into the newly inflated view before it is returned to the
                // carousel.
                loadImage(view);
                return view;
            }
        }
    }

    /**
     * Header for the recommended-review section. The same string serves as the title and the
     * second text, and the indicator is hidden, so only the title shows.
     */
    static class DynamicHeaderHolder extends SectionHeaderViewHolder {

        public DynamicHeaderHolder(ViewGroup parent, ItemAdapter2 callback) {
            super(parent, callback);
            bindHeader(R.drawable.bangumi_follow_home_ic_review, R.string.bangumi_review_index_dynamic_title, R.string.bangumi_review_index_dynamic_title);
            indicator.setVisibility(View.GONE);
        }
    }

    static class HotMediaHeaderHolder extends SectionHeaderViewHolder {

        public HotMediaHeaderHolder(ViewGroup parent, ItemAdapter2 callback) {
            super(parent, callback);

            bindHeader(R.drawable.ic_bangumi_review_hot, R.string.bangumi_review_index_hot_media_title, R.string.bangumi_review_index_ranking_title);

            // setCompoundDrawables uses the drawable's current bounds, so the icon is sized to the
            // section-header icon size first and then tinted with the theme's secondary color.
            Drawable drawable = itemView.getResources().getDrawable(R.drawable.ic_bangumi_review_ranking);
            int size = itemView.getResources().getDimensionPixelSize(R.dimen.section_header_icon_size);
            drawable.setBounds(0, 0, size, size);
            drawable = ThemeUtils.tintDrawable(drawable, ThemeUtils.getThemeColor(itemView.getContext(), R.color.theme_color_secondary));
            indicator.setCompoundDrawables(drawable, null, null, null);
            // The indicator text gets the same secondary color as its tinted icon.
            indicator.setTextColor(ThemeUtils.getThemeColor(itemView.getContext(), R.color.theme_color_secondary));

            // Tapping anywhere on the header reports the click and opens the ranking page.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReviewHomeReporter.reportRankClick();
                    BangumiRouter.openReviewRanking(view.getContext(), 35);
                }
            });
        }
    }

    static class EditorRecommendHeaderHolder extends SectionHeaderViewHolder {

        public EditorRecommendHeaderHolder(ViewGroup parent, ItemAdapter2 callback) {
            super(parent, callback);
            bindHeader(R.drawable.bangumi_common_ic_editor_recommend, R.string.bangumi_review_index_editor_recommend, R.string.bangumi_review_index_editor_recommend_more);

            // Tapping anywhere on the header reports the click and opens the full
            // editor-recommendation list.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReviewHomeReporter.reportEditorMoreClick();
                    BangumiRouter.openRecommendReview(view.getContext(), 35);
                }
            });
        }
    }

    /**
     * Card that suggests one media the user has not reviewed. One listener handles the whole card,
     * the close button and the review button, and tells them apart by view id.
     */
    static class UnreviewedMediaHolder extends CallbackViewHolder implements View.OnClickListener {

        private View closeView;
        private View reviewButton;
        private TextView guessTitleView;
        private TextView titleView;

        private StaticImageView coverView;
        private TextView typeView, areaView;

        private View dividerView;

        private TextView ratingCountView;
        private TextView scoreView;
        private ReviewRatingBar ratingBar;

        private ReviewMediaBase media;

        private ReviewIndexFragment fragment;

        public static UnreviewedMediaHolder create(ViewGroup parent, ItemAdapter2 callback) {
            return new UnreviewedMediaHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bangumi_item_media_unreviewed, parent, false), callback);
        }

        public UnreviewedMediaHolder(View view, ItemAdapter2 callback) {
            super(view, callback);

            closeView = BangumiHelper.findView(view, R.id.close);
            reviewButton = BangumiHelper.findView(view, R.id.button);
            guessTitleView = (TextView) BangumiHelper.findView(view, R.id.guess_title);
            titleView = (TextView) BangumiHelper.findView(view, R.id.title);
            coverView = (StaticImageView) BangumiHelper.findView(view, R.id.cover);
            typeView = (TextView) BangumiHelper.findView(view, R.id.type);
            dividerView = BangumiHelper.findView(view, R.id.divider);
            areaView = (TextView) BangumiHelper.findView(view, R.id.area);
            ratingCountView = (TextView) BangumiHelper.findView(view, R.id.rating_count);
            scoreView = (TextView) BangumiHelper.findView(view, R.id.score);
            ratingBar = (ReviewRatingBar) BangumiHelper.findView(view, R.id.rating);

            view.setOnClickListener(this);
            closeView.setOnClickListener(this);
            reviewButton.setOnClickListener(this);

            // The fragment is needed to start the publish screen for a result. If the callback is
            // not this adapter it stays null, and the review button does nothing.
            if (callback instanceof ReviewIndexAdapter) {
                fragment = ((ReviewIndexAdapter) callback).fragment;
            }
        }

        public void bind(ReviewIndex.UnreviewedMedia unreviewedMedia) {
            // Cleared first, so if the data has no media every click is ignored instead of acting
            // on an earlier media.
            this.media = null;
            if (unreviewedMedia != null && unreviewedMedia.mediaList != null && unreviewedMedia.mediaList.size() > 0) {
                this.media = unreviewedMedia.mediaList.get(0);

                guessTitleView.setText(unreviewedMedia.guessTitle != null ? unreviewedMedia.guessTitle : "");

                titleView.setText(media.title != null ? media.title : "");
                if (!TextUtils.isEmpty(media.coverUrl)) {
                    ImageLoader.getInstance().loadImageWithListener(media.coverUrl, coverView, ImageLoadMonitor.INSTANCE);
                }
                // The divider sits between type and area. It is shown first and hidden when either
                // one is empty, so it stays visible only when both are present.
                dividerView.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(media.typeName)) {
                    typeView.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                } else {
                    typeView.setVisibility(View.VISIBLE);
                    typeView.setText(media.typeName);
                }

                if (TextUtils.isEmpty(media.getPrimaryArea())) {
                    areaView.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                } else {
                    areaView.setVisibility(View.VISIBLE);
                    areaView.setText(media.getPrimaryArea());
                }

                // A score of 0 counts as unrated: score and bar are hidden and the count line
                // shows the no-score text.
                if (media.rating != null && media.rating.mediaScore != 0) {
                    scoreView.setVisibility(View.VISIBLE);
                    ratingBar.setVisibility(View.VISIBLE);
                    scoreView.setText(String.valueOf(media.rating.mediaScore));
                    ratingBar.setRating(media.rating.mediaScore);
                    // The voter count is formatted by CountFormatter2, falling back to "--", and a
                    // fixed suffix is appended.
                    String count = CountFormatter2.formatCountOr(media.rating.voterCount, "--") + "人";
                    ratingCountView.setText(count);
                } else {
                    scoreView.setVisibility(View.GONE);
                    ratingBar.setVisibility(View.GONE);
                    ratingCountView.setText(R.string.bangumi_review_no_score);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (media != null) {
                // Closing stores this media id in preferences and rebuilds the groups. buildGroups
                // compares that value with the first media id and leaves out the card and its
                // spacer while they match; a different first media makes it appear again.
                if (v.getId() == R.id.close) {
                    ReviewHomeReporter.reportGuideCloseClick(media);
                    BiliPreferences.getInstance(itemView.getContext()).putLong(itemView.getContext().getString(R.string.pref_bangumi_review_index_closed_media), (long) media.mediaId);
                    ((ReviewIndexAdapter) getCallback()).refresh();
                } else if (v.getId() == R.id.button) {
                    // Opens the publish screen for a new short review (not an edit) with score 0.
                    // The result comes back to the fragment under REQUEST_CODE_PUBLISH.
                    if (fragment != null) {
                        MyReviewReporter.reportWorksEditor(media);
                        ReviewPublishInfo info = ReviewPublishInfo.createInstance();
                        info.mediaInfo = media;
                        info.toBeEdit = false;
                        info.userReview.reviewType = 1;
                        info.userReview.voterRating.score = 0;
                        ReviewHomeReporter.reportGuideScoreClick(media);
                        BangumiRouter.openShortReviewPublishInfoFromFragment(fragment, info, REQUEST_CODE_PUBLISH, false, 0);
                    }
                } else {
                    // Any other click, on the card body, opens the review detail for the media.
                    ReviewHomeReporter.reportGuideContentClick(media);
                    BangumiRouter.openReviewDetail(v.getContext(), media.mediaId, 0);
                }
            }
        }
    }
}
