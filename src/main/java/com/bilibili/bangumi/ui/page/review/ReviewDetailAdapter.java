/*
 * Backs the review-detail page of a work as one grouped list. `buildGroups` chooses which row
 * groups exist from the page state and the loaded `ReviewMediaDetail`. `newItemViewHolder` maps
 * each group type to a holder, and `bindView` feeds each holder the same shared detail object,
 * using the row's index within its group to pick a review. The holders turn clicks into router
 * calls and tracker reports. Callers set the detail and the state, then let the adapter rebuild.
 * The loading row's retry calls back into the hosting `ReviewDetailActivity`.
 */
package com.bilibili.bangumi.ui.page.review;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.AnyRes;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import app.player.BangumiHelper;
import app.player.BangumiRouter;
import app.player.CallbackViewHolder;
import app.player.CountFormatter2;
import app.player.GroupedAdapter;
import app.player.ItemAdapter2;
import app.player.PageKeys;
import app.player.ResourceIds2;
import app.player.ThemeUtils;
import app.player.WorksHomepageTracker;

import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor;
import com.bilibili.bangumi.data.page.review.ReviewMediaBase;
import com.bilibili.bangumi.data.page.review.ReviewMediaDetail;
import com.bilibili.bangumi.data.page.review.ReviewPublishInfo;
import com.bilibili.bangumi.data.page.review.UserReview;
import tv.danmaku.biliplayer.features.interact.widgets.ratingbar.ReviewRatingBar;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.facebook.drawee.view.GenericDraweeView;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.danmaku.bili.widget.LoadingImageView;

/**
 * Extends `GroupedAdapter`, so each row belongs to a group added in `buildGroups`. The group id
 * passed as the second argument to `addGroup` is the same value that `newItemViewHolder` receives
 * as `viewType`. Every holder reads from the single `mediaDetail` field, so replacing it changes
 * what every row binds on the next bind pass.
 */
class ReviewDetailAdapter extends GroupedAdapter {

    /**
     * Group ids double as view types, so each value must stay unique and must have a matching case
     * in `newItemViewHolder`. `GROUP_LOADING` is also reused as a page-state value.
     */
    private static final int GROUP_MEDIA_INFO = 1;  //作品的基本信息 封面 类型 tag等
    private static final int GROUP_INTRO = 2;   //作品介绍
    private static final int GROUP_RATING = 3;  //作品评分
    private static final int GROUP_PROGRESS = 4;    //作品进度
    private static final int GROUP_SHORT_REVIEW_HEADER = 5; //短评区域的头部
    private static final int GROUP_LONG_REVIEW_HEADER = 6;  //长评区域的头部
    private static final int GROUP_SHORT_REVIEW = 7;    //短评区域
    private static final int GROUP_LONG_REVIEW = 8; //长评区域
    private static final int GROUP_SHORT_MORE = 9;  //短评更多
    private static final int GROUP_LONG_MORE = 10;  //长评更多
    private static final int GROUP_LOADING = 11;  //加载 网络连接状态

    /**
     * Page states held in `state`: `STATE_READY` (10), `NO_HOT` (12), and `GROUP_LOADING` (11)
     * reused from the group ids. State values and group ids are compared in separate places, so
     * the overlap of 10 with `GROUP_LONG_MORE` has no effect.
     */
    private static final int STATE_READY = 10;

    /**
     * 显示内容的状态
     */
    private static final int NO_HOT = 12;

    /**
     * Shared by every holder and may be null before data arrives. `buildGroups` handles null by
     * adding zero-count intro and rating groups and empty review headers.
     */
    private ReviewMediaDetail mediaDetail;
    private ReviewDetailActivity activity;
    /**
     * Prebuilt header view supplied by the caller. It becomes the `MediaInfoHolder` item instead
     * of an inflated layout.
     */
    private View view;

    //页面加载状态
    private int state;

    /**
     * Stores the activity and the header view as given. `state` starts at 0, which matches none of
     * the named states, so the list shows only the header and a loading row (in error mode) until
     * a setter runs.
     */
    ReviewDetailAdapter(ReviewDetailActivity activity, View view) {
        super();
        this.activity = activity;
        this.view = view;
    }

    void setMediaDetail(ReviewMediaDetail mediaDetail) {
        this.mediaDetail = mediaDetail;
    }

    /**
     * Despite its name, this only moves the adapter to `STATE_READY` and checks nothing. With
     * `buildGroups` as written, that state still produces the loading row, not content.
     */
    void isLoggedIn() {
        this.state = STATE_READY;
    }

    /**
     * `NO_HOT` is the only state in which `buildGroups` adds the content groups (intro, rating,
     * progress, reviews).
     */
    void setHiddenState() {
        this.state = NO_HOT;
    }

    /**
     * Puts the page in loading mode. The loading row then animates, because
     * `LoadingHolder.bindState` starts the animation only for this value.
     */
    void setLoadingState() {
        this.state = GROUP_LOADING;
    }

    /**
     * True only after `isLoggedIn()` and before another setter changes `state`.
     */
    boolean isReadyState() {
        return state == STATE_READY;
    }

    /**
     * Group order here is the on-screen order: media info, intro, rating, optional progress, the
     * long-review section, then the short-review section. The media info row is always present,
     * whatever the state.
     */
    @Override
    protected void buildGroups(GroupBuilder builder) {
        builder.addGroup(1, GROUP_MEDIA_INFO);  //作品header 包含 封面 类型 tag等

        // Content is shown only when `state` is `NO_HOT`. For any other value, including
        // `STATE_READY`, 0, and `GROUP_LOADING`, only the header and one loading row are built.
        boolean hot = state == NO_HOT;

        if (!hot) {
            builder.addGroup(1, GROUP_LOADING); //非内容状态 只显示loading
            return;
        }

        // Intro and rating are added with a count of 0 rather than skipped, so their group slots
        // exist even while `mediaDetail` is null.
        boolean hasMedia = mediaDetail != null;

        builder.addGroup(hasMedia ? 1 : 0, GROUP_INTRO);  //作品简介

        builder.addGroup(hasMedia ? 1 : 0, GROUP_RATING);  //作品评分

        if (mediaDetail != null && mediaDetail.copyRight != null && mediaDetail.param != null && !TextUtils.isEmpty(mediaDetail.param.url)) {
            builder.addGroup(1, GROUP_PROGRESS);   //作品进度
        }

        // The header is added in both branches so the write-review action stays reachable when
        // there are no reviews. The header shows an empty hint when the size is 0.
        int longReviewSize = mediaDetail == null ? 0 : mediaDetail.getLongReviewSize();

        if (longReviewSize == 0) {
            builder.addGroup(1, GROUP_LONG_REVIEW_HEADER); //没有长评 只显示标题头
        } else {
            builder.addGroup(1, GROUP_LONG_REVIEW_HEADER); //长评标题
            builder.addGroup(longReviewSize, GROUP_LONG_REVIEW); //长评的内容

            // `total` is the server-side count, while `longReviewSize` is what was returned. For
            // example, total 57 with 3 returned gives the header, 3 review rows and a "more" row.
            // Total 3 with 3 returned gives no "more" row.
            if (mediaDetail.longReview != null && mediaDetail.longReview.total > longReviewSize) {   //如果总长评数大于服务器返回数量 显示更多
                builder.addGroup(1, GROUP_LONG_MORE);
            }
        }

        // Same layout as the long-review section: header always present, then one row per returned
        // short review, then "more" only when `total` exceeds the returned count.
        int shortReviewSize = mediaDetail == null ? 0 : mediaDetail.getShortReviewSize();

        if (shortReviewSize == 0) {
            builder.addGroup(1, GROUP_SHORT_REVIEW_HEADER); //没有短评内容 只显示头
        } else {
            builder.addGroup(1, GROUP_SHORT_REVIEW_HEADER); //短评标题
            builder.addGroup(shortReviewSize, GROUP_SHORT_REVIEW); //短评的内容

            // The null check on `shortReview` guards the `total` read. A non-zero size alone does
            // not prove that `shortReview` is set.
            if (mediaDetail.shortReview != null && mediaDetail.shortReview.total > shortReviewSize) {   //如果总短评数大于 服务器返回数量 显示更多
                builder.addGroup(1, GROUP_SHORT_MORE);
            }
        }
    }

    /**
     * Builds one holder per group id. The media-info case wraps the caller's prebuilt `view`
     * rather than inflating a layout, so `parent` is not used there. An id with no case returns
     * null.
     */
    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
        CallbackViewHolder holder = null;
        switch (viewType) {
            case GROUP_MEDIA_INFO:  //作品信息
                holder = new MediaInfoHolder(view, this);
                break;
            case GROUP_INTRO:   //介绍
                holder = IntroHolder.createIntroHolder(parent, this);
                break;
            case GROUP_RATING:  //评分
                holder = RatingHolder.createRatingHolder(parent, this);
                break;
            case GROUP_PROGRESS:    //进度
                holder = ProgressHolder.createProgressHolder(parent, this);
                break;
            case GROUP_SHORT_REVIEW_HEADER: //短评 头部
                holder = ShortReviewHeaderHolder.createShortReviewHeader(parent, this);
                break;
            case GROUP_SHORT_REVIEW:    //短评 内容
                holder = ReviewViewHolders.ShortReviewHolder.create(parent, this);
                break;
            case GROUP_SHORT_MORE:  //短评 查看更多
                holder = ShortReviewMoreHolder.createShortMoreHolder(parent, this);
                break;
            case GROUP_LONG_REVIEW_HEADER:  //长评 头部
                holder = LongReviewHeaderHolder.createLongReviewHeader(parent, this);
                break;
            case GROUP_LONG_REVIEW: //长评 内容
                holder = ReviewViewHolders.LongReviewHolder.create(parent, this);
                break;
            case GROUP_LONG_MORE:   //长评 查看更多
                holder = LongReviewMoreHolder.createLongMoreHolder(parent, this);
                break;
            case GROUP_LOADING: //网络请求错误 loading
                holder = LoadingHolder.createLoadingHolder(parent, this);
                break;
        }
        return holder;
    }

    /**
     * Dispatches on the holder class, not on the view type, so each holder class must map to
     * exactly one group. Headers get an `empty` flag that is true when `mediaDetail` is null or
     * the matching review list size is 0.
     */
    @Override
    public void bindView(CallbackViewHolder holder, int position, View items) {
        // Index of this row inside its own group. For the short and long review groups it indexes
        // directly into `shortReview.list` or `longReview.list`, which is why those groups were
        // added with exactly the list size.
        int start = getPositionInGroup(position);
        if (holder instanceof MediaInfoHolder) {
            ((MediaInfoHolder) holder).bindMediaInfo(mediaDetail);
        } else if (holder instanceof IntroHolder) {
            ((IntroHolder) holder).bindIntro(mediaDetail);
        } else if (holder instanceof RatingHolder) {
            ((RatingHolder) holder).bindRating(mediaDetail);
        } else if (holder instanceof ProgressHolder) {
            ((ProgressHolder) holder).bindProgress(mediaDetail);
        } else if (holder instanceof ShortReviewHeaderHolder) {
            ((ShortReviewHeaderHolder) holder).bindShortReviewHeader(mediaDetail, mediaDetail == null || mediaDetail.getShortReviewSize() == 0);
        } else if (holder instanceof LongReviewHeaderHolder) {
            ((LongReviewHeaderHolder) holder).bindLongReviewHeader(mediaDetail, mediaDetail == null || mediaDetail.getLongReviewSize() == 0);
        } else if (holder instanceof ReviewViewHolders.ShortReviewHolder) {
            // The third argument is true when the server total exceeds the number of returned
            // reviews, the same test `buildGroups` uses to add the short "more" row.
            if (mediaDetail.shortReview != null) {
                ((ReviewViewHolders.ShortReviewHolder) holder).bind(mediaDetail, mediaDetail.shortReview.list.get(start), mediaDetail.shortReview.total > mediaDetail.shortReview.list.size());
            }
        } else if (holder instanceof ReviewViewHolders.LongReviewHolder) {
            // A fresh callback is attached on every bind, replacing the one left by a previously
            // bound review, so clicks always report the title of the review currently shown.
            if (mediaDetail.longReview != null) {
                ((ReviewViewHolders.LongReviewHolder) holder).bind(mediaDetail, mediaDetail.longReview.list.get(start));
                ((ReviewViewHolders.LongReviewHolder) holder).setCallback(new ReviewViewHolders.LongReviewHolder.LongReviewCallback() {
                    @Override
                    public void onReviewClick(@NonNull UserReview review) {
                        WorksHomepageTracker.reportLongReviewDetailClick(review.reviewTitle);
                    }

                    @Override
                    public int getIndex() {
                        // Returns the same constant 27 that this file passes as the last argument
                        // of each router call.
                        return 27;
                    }
                });
            }
        } else if (holder instanceof ReviewDetailAdapter.LongReviewMoreHolder) {
            ((LongReviewMoreHolder) holder).bindLongMore(mediaDetail);
        } else if (holder instanceof ShortReviewMoreHolder) {
            ((ShortReviewMoreHolder) holder).bindShortMore(mediaDetail);
        } else if (holder instanceof LoadingHolder) {
            ((LoadingHolder) holder).bindState(state);
        }
    }

    /**
     * Footer row under the long reviews. It shows the server total in a formatted string and opens
     * the full long-review list when tapped. It shares its layout with `ShortReviewMoreHolder`.
     */
    private static class LongReviewMoreHolder extends CallbackViewHolder implements View.OnClickListener {

        private TextView moreText;
        private ReviewMediaDetail detail;

        public static LongReviewMoreHolder createLongMoreHolder(ViewGroup parent, ItemAdapter2 adapter) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIds2.LayoutIds.bangumi_item_review_detail_more, parent, false);

            return new LongReviewMoreHolder(view, adapter);
        }

        LongReviewMoreHolder(View itemView, ItemAdapter2 itemAdapter) {
            super(itemView, itemAdapter);
            moreText = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.desc);
            itemView.setOnClickListener(this);
        }

        /**
         * Keeps the detail for the click handler. The text is left unchanged when `longReview` is
         * null.
         */
        public void bindLongMore(ReviewMediaDetail detail) {
            this.detail = detail;
            if (detail.longReview != null) {
                moreText.setText(itemView.getResources().getString(ResourceIds2.Strings.bangumi_review_watch_all_long_review, detail.longReview.total));
            }
        }

        /**
         * Does nothing until a bind has stored a detail. The `false` and 27 arguments go to the
         * router unchanged.
         */
        @Override
        public void onClick(View v) {
            if (detail != null) {
                BangumiRouter.openLongReviewList(v.getContext(), detail, false, 27);
            }
        }
    }

    /**
     * Short-review counterpart of `LongReviewMoreHolder`, using the same layout with the
     * short-review string and total.
     */
    private static class ShortReviewMoreHolder extends CallbackViewHolder implements View.OnClickListener {

        private TextView moreText;
        private ReviewMediaDetail detail;

        public static ShortReviewMoreHolder createShortMoreHolder(ViewGroup parent, ItemAdapter2 adapter) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIds2.LayoutIds.bangumi_item_review_detail_more, parent, false);

            return new ShortReviewMoreHolder(view, adapter);
        }

        ShortReviewMoreHolder(View itemView, ItemAdapter2 adapter) {
            super(itemView, adapter);
            moreText = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.desc);
            itemView.setOnClickListener(this);
        }

        /**
         * Keeps `detail` even when `shortReview` is null, so a tap still opens the list while the
         * label keeps its previous text.
         */
        public void bindShortMore(ReviewMediaDetail detail) {
            this.detail = detail;
            if (detail.shortReview != null) {
                moreText.setText(itemView.getResources().getString(ResourceIds2.Strings.bangumi_review_watch_all_short_review, detail.shortReview.total));
            }
        }

        @Override
        public void onClick(View v) {
            if (detail != null) {
                BangumiRouter.openShortReviewList(v.getContext(), detail, 27);
            }
        }
    }

    /**
     * Long-review section header. It shows the title, a "写长评" action and an empty hint. Tapping
     * the action logs in first, then opens a long-review editor chosen from the user's rating
     * flags.
     */
    private static class LongReviewHeaderHolder extends CallbackViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView actionView;
        private TextView hintView;
        private ReviewMediaDetail detail;

        public static LongReviewHeaderHolder createLongReviewHeader(ViewGroup parent, ItemAdapter2 adapter) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIds2.LayoutIds.bangumi_item_review_detail_review_header, parent, false);
            return new LongReviewHeaderHolder(view, adapter);
        }

        /**
         * Only the action text is clickable; the rest of the header ignores taps.
         */
        LongReviewHeaderHolder(View itemView, ItemAdapter2 itemAdapter) {
            super(itemView, itemAdapter);
            titleView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.title);
            actionView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.action);
            hintView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.hint);

            actionView.setOnClickListener(this);
        }

        /**
         * `empty` is computed by `bindView` from the returned list size. When it is false the hint
         * is removed with `GONE`, so it takes no space.
         */
        public void bindLongReviewHeader(ReviewMediaDetail detail, boolean empty) {
            this.detail = detail;
            titleView.setText("长评");
            actionView.setText("写长评");
            if (empty) {
                hintView.setVisibility(View.VISIBLE);
                hintView.setText(ResourceIds2.Strings.bangumi_review_empty_review_hint1);
            } else {
                hintView.setVisibility(View.GONE);
            }
        }

        /**
         * A logged-out user is sent to login without building any publish info. A logged-in user
         * with no bound detail gets no response.
         */
        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            if (!BangumiHelper.isLoggedIn(context)) {
                BangumiRouter.openLogin(context);
            } else if (detail != null) {
                // Edit mode applies when the user already has a long review: the existing review
                // id and score are carried over. Otherwise a new long review is started, copying
                // score and coin-cost status only if a rating exists. `reviewType` 2 marks a long
                // review here; 1 marks a short one elsewhere in this file.
                ReviewPublishInfo info = ReviewPublishInfo.createInstance();
                info.mediaInfo = detail;
                if (detail.userRating != null && detail.userRating.longReview != null) {
                    info.toBeEdit = true;
                    info.userReview.reviewId = detail.userRating.longReview.reviewId;
                    info.userReview.voterRating.score = detail.userRating.score;
                    info.userReview.reviewType = 2;
                } else {
                    info.toBeEdit = false;
                    info.userReview.reviewType = 2;
                    if (detail.userRating != null) {
                        info.userReview.voterRating.score = detail.userRating.score;
                        info.userReview.hasCoinCost = detail.userRating.hasCoinCost;
                    }
                }

                // Three routes. Review enabled with no article URL opens the native publish screen
                // with the built info. Review enabled with an article URL opens that URL directly
                // and does not use the info. Review not enabled opens the web editor with the
                // info.
                if (detail.userRating != null && detail.userRating.isReviewEnable) {
                    if (TextUtils.isEmpty(detail.userRating.articleUrl)) {
                        BangumiRouter.openLongReviewPublishForResult(context, info, 666, 27);
                    } else {
                        BangumiRouter.openUri(context, detail.userRating.articleUrl);
                    }
                } else {
                    BangumiRouter.openLongReviewWeb(context, info, 777, 27);
                }

                // Reported after routing, whichever route was taken. A missing `param` is reported
                // as id 0.
                WorksHomepageTracker.reportLongReviewPublishClick(detail.param != null ? detail.param.id : 0, detail.mediaId);
            }
        }
    }

    /**
     * Short-review section header. It has the same layout and login gate as the long header, but
     * builds a short-review publish request.
     */
    private static class ShortReviewHeaderHolder extends CallbackViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView actionView;
        private TextView hintView;
        private ReviewMediaDetail detail;

        public static ShortReviewHeaderHolder createShortReviewHeader(ViewGroup parent, ItemAdapter2 adapter) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIds2.LayoutIds.bangumi_item_review_detail_review_header, parent, false);
            return new ShortReviewHeaderHolder(view, adapter);
        }

        ShortReviewHeaderHolder(View itemView, ItemAdapter2 itemAdapter) {
            super(itemView, itemAdapter);
            titleView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.title);
            actionView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.action);
            hintView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.hint);

            actionView.setOnClickListener(this);
        }

        /**
         * Same visibility rule as the long header, with the short-review empty-hint string.
         */
        public void bindShortReviewHeader(ReviewMediaDetail detail, boolean empty) {
            this.detail = detail;
            titleView.setText("短评");
            actionView.setText("写短评");
            if (empty) {
                hintView.setVisibility(View.VISIBLE);
                hintView.setText(ResourceIds2.Strings.bangumi_review_empty_review_hint2);
            } else {
                hintView.setVisibility(View.GONE);
            }
        }

        /**
         * Edit mode is set when the user already has a short review. Its id, content and publish
         * time are copied so the editor can prefill them. Score and coin cost are copied whenever
         * a rating exists.
         */
        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            if (!BangumiHelper.isLoggedIn(context)) {
                BangumiRouter.openLogin(context);
            } else if (detail != null) {
                ReviewPublishInfo info = ReviewPublishInfo.createInstance();
                info.mediaInfo = detail;

                info.toBeEdit = detail.userRating != null && detail.userRating.shortReview != null;
                info.userReview.reviewType = 1;
                if (detail.userRating != null) {
                    if (detail.userRating.shortReview != null) {
                        info.userReview.reviewId = detail.userRating.shortReview.reviewId;
                        info.userReview.reviewContent = detail.userRating.shortReview.reviewContent;
                        info.userReview.publishTime = detail.userRating.shortReview.publishTime;
                    }
                    info.userReview.voterRating.score = detail.userRating.score;
                    info.userReview.hasCoinCost = detail.userRating.hasCoinCost;
                }

                // The native route receives only the media id as a string and whether a long
                // review exists; the built `info` is passed only on the web route.
                if (detail.userRating != null && detail.userRating.isReviewEnable) {
                    BangumiRouter.openShortReviewPublishForResult(context, String.valueOf(detail.mediaId), 666,
                            detail.userRating.longReview != null, 27);
                } else {
                    BangumiRouter.openShortReviewWeb(context, info, 777,
                            detail.userRating != null && detail.userRating.longReview != null, 27);
                }
                WorksHomepageTracker.reportShortReviewPublishClick(detail.param != null ? detail.param.id : 0, detail.mediaId);
            }
        }
    }

    /**
     * Progress row, added only when `param.url` is set. It shows where the user is in the work, a
     * call-to-action label and a follow, favourite or play count. Any tap on the row opens the
     * URL.
     */
    private static class ProgressHolder extends CallbackViewHolder implements View.OnClickListener {

        private TextView progressText;
        private TextView actionView;
        private TextView followingView;
        private ReviewMediaDetail detail;

        public static ProgressHolder createProgressHolder(ViewGroup parent, ItemAdapter2 adapter) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIds2.LayoutIds.bangumi_item_review_detail_progress, parent, false);
            return new ProgressHolder(view, adapter);
        }

        ProgressHolder(View itemView, ItemAdapter2 itemAdapter) {
            super(itemView, itemAdapter);
            progressText = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.progress);
            actionView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.action);
            followingView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.following);
            itemView.setOnClickListener(this);
        }

        public void bindProgress(ReviewMediaDetail detail) {
            this.detail = detail;

            // The count line is hidden whenever `stat` is null, and every branch writes it only
            // when `stat` exists.
            followingView.setVisibility(detail.stat == null ? View.GONE : View.VISIBLE);
            // For a series that has not started, it shows the episode description, a "go follow"
            // action and the favourites count. Once started, it shows "continue" with the user's
            // last index when one exists, otherwise "play now" with the episode description, plus
            // the view count.
            if (BangumiHelper.isSeriesType(detail.typeId)) {
                if (detail.copyRight != null && !detail.copyRight.isStarted) {
                    if (detail.episodeIndex != null) {
                        progressText.setText(detail.episodeIndex.playIndexDesc);
                    }

                    actionView.setText(ResourceIds2.Strings.bangumi_review_detail_go_follow);
                    if (detail.stat != null) {
                        followingView.setText(itemView.getContext().getString(ResourceIds2.Strings.bangumi_review_following,
                                CountFormatter2.formatCount(detail.stat.favourites)));
                    }
                } else {
                    if (detail.userSeason != null && !TextUtils.isEmpty(detail.userSeason.lastIndexShow)) {
                        progressText.setText(detail.userSeason.lastIndexShow);
                        actionView.setText(ResourceIds2.Strings.bangumi_review_detail_continue);
                    } else {
                        if (detail.episodeIndex != null) {
                            progressText.setText(detail.episodeIndex.playIndexDesc);
                        }
                        actionView.setText(ResourceIds2.Strings.bangumi_review_detail_play_now);
                    }
                    if (detail.stat != null) {
                        followingView.setText(itemView.getContext().getString(ResourceIds2.Strings.bangumi_review_playing,
                                CountFormatter2.formatCount(detail.stat.views)));
                    }
                }
            } else if (detail.typeId == 2) {
                // For `typeId` 2, once started it shows the "just play" text, a "play now" action
                // and the view count. Before start it shows a "go fav" action with the publish
                // date (or the "just play" text when there is no publish info) and the favourites
                // count.
                if (detail.copyRight != null && detail.copyRight.isStarted) {
                    progressText.setText(ResourceIds2.Strings.bangumi_review_detail_just_play);
                    actionView.setText(ResourceIds2.Strings.bangumi_review_detail_play_now);
                    if (detail.stat != null) {
                        followingView.setText(itemView.getContext().getString(ResourceIds2.Strings.bangumi_review_playing,
                                CountFormatter2.formatCount(detail.stat.views)));
                    }
                } else {
                    actionView.setText(ResourceIds2.Strings.bangumi_review_detail_go_fav);
                    if (detail.publish != null) {
                        progressText.setText(detail.publish.pubDateShow);
                    } else {
                        progressText.setText(ResourceIds2.Strings.bangumi_review_detail_just_play);
                    }
                    if (detail.stat != null) {
                        followingView.setText(itemView.getContext().getString(ResourceIds2.Strings.bangumi_review_fav,
                                CountFormatter2.formatCount(detail.stat.favourites)));
                    }
                }
            } else {
                if (detail.userSeason != null && !TextUtils.isEmpty(detail.userSeason.lastIndexShow)) {
                    progressText.setText(detail.userSeason.lastIndexShow);
                    actionView.setText(ResourceIds2.Strings.bangumi_review_detail_continue);
                    if (detail.stat != null) {
                        followingView.setText(itemView.getContext().getString(ResourceIds2.Strings.bangumi_review_playing,
                                CountFormatter2.formatCount(detail.stat.views)));
                    }
                } else {
                    if (detail.episodeIndex != null) {
                        progressText.setText(detail.episodeIndex.playIndexDesc);
                    }
                    actionView.setText(ResourceIds2.Strings.bangumi_review_detail_play_now);
                    if (detail.stat != null) {
                        followingView.setText(itemView.getContext().getString(ResourceIds2.Strings.bangumi_review_playing,
                                CountFormatter2.formatCount(detail.stat.views)));
                    }
                }
            }
        }

        /**
         * Repeats the URL check from `buildGroups` because `detail` is null until the first bind.
         * It passes the works-detail page key so the target knows its source.
         */
        @Override
        public void onClick(View v) {
            if (detail != null && detail.param != null && !TextUtils.isEmpty(detail.param.url)) {
                BangumiRouter.openUriWithFrom(v.getContext(), detail.param.url, 27, PageKeys.INSTANCE.getWorksDetail());

                WorksHomepageTracker.reportPlayClick(detail.param == null ? 0 : detail.param.id, detail.mediaId);
            }
        }
    }

    /**
     * Intro row. It shows the work's description with whitespace stripped, cut to at most three
     * lines, and ends in a highlighted "更多资料" suffix. Truncation waits for a pre-draw callback
     * because it needs the laid-out `Layout` of `expandIntroView`.
     */
    private static class IntroHolder extends CallbackViewHolder implements View.OnClickListener,
            ViewTreeObserver.OnPreDrawListener {

        private View noDataView;
        private TextView completeIntroView;
        private TextView expandIntroView;
        private ReviewMediaDetail detail;

        /**
         * Last stripped text set on `expandIntroView`. `onPreDraw` reads it to build the truncated
         * version, and `bindIntro` compares against it to avoid redoing the layout.
         */
        private String evaluateText;

        public static IntroHolder createIntroHolder(ViewGroup parent, ItemAdapter2 adapter) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIds2.LayoutIds.bangumi_item_review_detail_intro, parent, false);
            return new IntroHolder(view, adapter);
        }

        /**
         * Both the full-text and truncated views open the same detail screen.
         */
        IntroHolder(View itemView, ItemAdapter2 itemAdapter) {
            super(itemView, itemAdapter);
            noDataView = BangumiHelper.findView(itemView, ResourceIds2.Id.no_data);
            completeIntroView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.complete_intro);
            expandIntroView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.expand_intro);
            completeIntroView.setOnClickListener(this);
            expandIntroView.setOnClickListener(this);
        }

        /**
         * Returns early on null without clearing old content, so a recycled holder keeps its last
         * text. An empty description shows the no-data view and hides the truncated text.
         */
        public void bindIntro(ReviewMediaDetail detail) {
            if (detail == null) {
                return;
            }
            this.detail = detail;
            if (TextUtils.isEmpty(detail.evaluate)) {
                noDataView.setVisibility(View.VISIBLE);
                expandIntroView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.GONE);
                expandIntroView.setVisibility(View.VISIBLE);
                // Compares the raw `evaluate` with the stripped `evaluateText`. The strings match
                // only when the raw text has no whitespace, so text containing whitespace is
                // stripped and re-measured on every bind.
                if (!detail.evaluate.equals(evaluateText)) {
                    evaluateText = stripWhitespace(detail.evaluate);
                    // The listener is registered before `setText`, so the next pre-draw after the
                    // new text is laid out triggers truncation. `onPreDraw` removes it again after
                    // one run.
                    expandIntroView.getViewTreeObserver().addOnPreDrawListener(this);
                    expandIntroView.setText(evaluateText);
                    expandIntroView.setOnClickListener(this);
                }
            }
        }

        /**
         * Removes every whitespace character. For example, "a b\n c" becomes "abc". The `\s*`
         * alternative also matches empty strings, which `replaceAll` replaces with nothing, so
         * those matches have no effect. Null input gives "".
         */
        private String stripWhitespace(String str) {
            String dest = "";
            if (str != null) {
                Pattern p = Pattern.compile("\\s*|\\t|\\r|\\n");
                Matcher m = p.matcher(str);
                dest = m.replaceAll("");
            }
            return dest;
        }

        /**
         * Casts to `ReviewMediaBase` to select that router overload. The click is reported only
         * when a detail has been bound.
         */
        @Override
        public void onClick(View v) {
            if (detail != null) {
                BangumiRouter.openReviewDetailForMedia(v.getContext(), (ReviewMediaBase) detail, 27);
                WorksHomepageTracker.reportMoreData();
            }
        }

        /**
         * Returning false skips the current frame while there is no text to fit, and the listener
         * stays registered. Otherwise it unregisters first, so the `setText` inside
         * `appendExpandSuffix` does not trigger another truncation pass.
         */
        @Override
        public boolean onPreDraw() {
            if (evaluateText == null || expandIntroView == null) {
                return false;
            }
            expandIntroView.getViewTreeObserver().removeOnPreDrawListener(this);

            appendExpandSuffix();
            return true;
        }

        // 截断到第三行 并在末尾追加高亮的"更多资料"
        private void appendExpandSuffix() {
            // Relies on the layout of the full stripped text. Text before the chosen line is kept
            // as is; the chosen line is replaced by a fitted copy ending in the suffix.
            Layout layout = expandIntroView.getLayout();
            // Picks the last line to keep as a zero-based index. 5 lines gives index 2 (the third
            // line), 3 lines gives 2, and 2 lines gives 1, so the suffix always lands on the final
            // visible line.
            int lineNum = layout.getLineCount() > 3 ? 2 : layout.getLineCount() - 1;
            int lineEnd = layout.getLineEnd(lineNum);
            int lineStart = layout.getLineStart(lineNum);
            String lastLineText;
            // `lineEnd` can go past the string when the view's text differs from `evaluateText`,
            // so the substring is clipped to the end of the string in that case.
            if (evaluateText.length() >= lineEnd) {
                lastLineText = evaluateText.substring(lineStart, lineEnd);
            } else {
                lastLineText = evaluateText.substring(lineStart);
            }
            // For a middle line of a longer text, the fitted line drops the rest of the
            // description and ends with "…" before the suffix.
            lastLineText = fitTextWithSuffix(layout, lastLineText);

            // Prefix plus fitted line, so the spannable ends with the suffix text "    更多资料".
            SpannableStringBuilder spannableString = new SpannableStringBuilder(evaluateText.substring(0, lineStart));
            spannableString.append(lastLineText);
            // Colors the last 6 characters, which are two padding spaces plus the four characters
            // of "更多资料", in the theme's secondary color. 0x21 (33) is
            // `Spanned.SPAN_EXCLUSIVE_EXCLUSIVE`. The 6 must change if the suffix string changes.
            spannableString.setSpan(new ForegroundColorSpan(ThemeUtils.getThemeColor(itemView.getContext(), ResourceIds2.ColorIds.theme_color_secondary)),
                    spannableString.length() - 6, spannableString.length(), 0x21);

            expandIntroView.setText(spannableString);
        }

        /**
         * Fits `text` into one line's width, leaving room for "…" and the suffix. It then pads
         * with spaces so the suffix sits at the right edge.
         */
        private String fitTextWithSuffix(Layout layout, String text) {
            TextPaint paint = layout.getPaint();
            float[] width = new float[1];

            StringBuilder sb = new StringBuilder();

            // Budget is the layout width minus the width of ellipsis plus suffix. For example, a
            // 600px layout and a 150px suffix leave 450px for text.
            int maxWidth = (int) (paint.measureText("…    更多资料")) ;
            maxWidth = layout.getWidth() - maxWidth;
            // `breakText` counts how many leading characters fit within `maxWidth` and writes
            // their measured width into `width[0]`.
            int count = paint.breakText(text, true, maxWidth, width);

            // If only part of the line fits, it keeps that part and adds "…". The ellipsis space
            // was already reserved in the budget.
            if (count < text.length()) {
                sb.append(text, 0, count);
                sb.append("…");
            } else {
                sb.append(text);
                // The whole line fits, so no ellipsis is drawn and its width is returned to the
                // budget. For example, 450 + 20 gives 470px.
                maxWidth += (int) paint.measureText("…");
            }

            // Leftover space is filled with whole spaces. For example, 470px budget minus 300px of
            // text leaves 170px, and with 10px spaces that gives 17 spaces before the suffix. The
            // zero-width guard avoids dividing by zero.
            float rest = maxWidth - width[0];
            if (rest > 0) {
                float spaceWidth = paint.measureText(" ");
                int spaceCount = spaceWidth > 0 ? (int) (rest / spaceWidth) : 0;
                if (spaceCount > 0) {
                    char[] spaces = new char[spaceCount];
                    Arrays.fill(spaces, ' ');
                    sb.append(spaces);
                }
            }

            // Must match the string measured above and the 6-character span length in
            // `appendExpandSuffix`.
            sb.append("    更多资料");
            return sb.toString();
        }

    }

    /**
     * "My rating" row. It shows the logged-in user's score, avatar and short-review text, or an
     * empty zero-star prompt. Tapping either layout starts the same short-review publish flow as
     * the short-review header.
     */
    private static class RatingHolder extends CallbackViewHolder implements View.OnClickListener {

        private View emptyLayout;
        private ReviewRatingBar emptyRating;
        private View contentLayout;
        private StaticImageView avatar;
        private ReviewRatingBar ratingBar;
        private TextView contentText;
        private ReviewMediaDetail detail;

        public static RatingHolder createRatingHolder(ViewGroup parent, ItemAdapter2 adapter) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIds2.LayoutIds.bangumi_item_review_detail_rating, parent, false);
            return new RatingHolder(view, adapter);
        }

        RatingHolder(View itemView, ItemAdapter2 itemAdapter) {
            super(itemView, itemAdapter);
            emptyLayout = BangumiHelper.findView(itemView, ResourceIds2.Id.empty_layout);
            emptyRating = (ReviewRatingBar) BangumiHelper.findView(itemView, ResourceIds2.Id.empty_rating);
            contentLayout = BangumiHelper.findView(itemView, ResourceIds2.Id.content_layout);
            avatar = (StaticImageView) BangumiHelper.findView(itemView, ResourceIds2.Id.avatar);
            ratingBar = (ReviewRatingBar) BangumiHelper.findView(itemView, ResourceIds2.Id.rating);
            contentText = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.content);

            emptyLayout.setOnClickListener(this);
            contentLayout.setOnClickListener(this);
        }

        /**
         * The content view is used only for a logged-in user with a non-zero score. A score of 0
         * counts as not rated, so the empty prompt is shown.
         */
        public void bindRating(ReviewMediaDetail detail) {
            this.detail = detail;
            if (BangumiHelper.isLoggedIn(itemView.getContext()) && detail.userRating != null && detail.userRating.score != 0) {
                emptyLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                ratingBar.setRating(detail.userRating.score);
                ImageLoader.getInstance().loadImageWithListener(BangumiHelper.getUserAvatar(itemView.getContext()), avatar, ImageLoadMonitor.INSTANCE);
                // Shows the user's own short-review text only when it is non-empty; otherwise the
                // line is hidden, so only the stars and avatar remain.
                if (detail.userRating.shortReview != null && !TextUtils.isEmpty(detail.userRating.shortReview.reviewContent)) {
                    contentText.setText(detail.userRating.shortReview.reviewContent);
                    contentText.setVisibility(View.VISIBLE);
                } else {
                    contentText.setVisibility(View.GONE);
                }
            } else {
                // Resets the empty bar to 0 each bind, so a recycled holder never keeps stars from
                // an earlier bind.
                emptyLayout.setVisibility(View.VISIBLE);
                emptyRating.setRating(0);
                contentLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Builds the same `ReviewPublishInfo` as `ShortReviewHeaderHolder.onClick`, with the same
         * edit-mode rule, copied fields and two routes. Only the tracker call differs.
         */
        @Override
        public void onClick(View view) {
            Context context = view.getContext();
            if (!BangumiHelper.isLoggedIn(context)) {
                BangumiRouter.openLogin(context);
            } else if (detail != null) {
                ReviewPublishInfo info = ReviewPublishInfo.createInstance();
                info.mediaInfo = detail;
                info.toBeEdit = detail.userRating != null && detail.userRating.shortReview != null;
                info.userReview.reviewType = 1;
                if (detail.userRating != null) {
                    if (detail.userRating.shortReview != null) {
                        info.userReview.reviewId = detail.userRating.shortReview.reviewId;
                        info.userReview.reviewContent = detail.userRating.shortReview.reviewContent; //短评内容
                        info.userReview.publishTime = detail.userRating.shortReview.publishTime;
                    }
                    info.userReview.voterRating.score = detail.userRating.score;
                    info.userReview.hasCoinCost = detail.userRating.hasCoinCost;
                }

                if (detail.userRating != null && detail.userRating.isReviewEnable) {
                    BangumiRouter.openShortReviewPublishForResult(context, String.valueOf(detail.mediaId), 666,
                            detail.userRating.longReview != null, 27);
                } else {
                    BangumiRouter.openShortReviewWeb(context, info, 777,
                            detail.userRating != null && detail.userRating.longReview != null, 27);
                }
                // Reports through `reportPublishClick` rather than the short-review header's
                // event, which keeps taps on this row separate in tracking.
                WorksHomepageTracker.reportPublishClick(detail.param != null ? detail.param.id : 0, detail.mediaId);
            }
        }
    }

    /**
     * Top header row. It shows the cover with a blurred background, type and area, date, tags, and
     * the aggregate score. It is built on the view given to the adapter and is never inflated
     * here.
     */
    private static class MediaInfoHolder extends CallbackViewHolder {

        private StaticImageView background;
        private ScalableImageView cover;
        private View divider;
        private TextView typeView;
        private TextView areaView;
        private TextView dateView;
        private TextView styleView;
        private TextView scoreView;
        private ReviewRatingBar ratingBar;
        private TextView peopleView;

        /**
         * The item view comes from the caller, so every id looked up here must exist in that
         * view's layout.
         */
        MediaInfoHolder(View itemView, ItemAdapter2 itemAdapter) {
            super(itemView, itemAdapter);
            background = (StaticImageView) BangumiHelper.findView(itemView, ResourceIds2.Id.background);
            cover = (ScalableImageView) BangumiHelper.findView(itemView, ResourceIds2.Id.cover);
            divider = BangumiHelper.findView(itemView, ResourceIds2.Id.divider);
            typeView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.type);
            areaView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.area);
            dateView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.date);
            styleView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.style);
            scoreView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.score);
            ratingBar = (ReviewRatingBar) BangumiHelper.findView(itemView, ResourceIds2.Id.rating);
            peopleView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.people);
        }

        /**
         * A null detail leaves the header as it is. Each part is bound by its own helper, and the
         * date line is hidden when there is no episode index.
         */
        public void bindMediaInfo(ReviewMediaDetail detail) {
            if (detail == null) {
                return;
            }
            if (!TextUtils.isEmpty(detail.coverUrl)) {
                ImageLoader.getInstance().loadImageWithListener(detail.coverUrl, cover, ImageLoadMonitor.INSTANCE);
                BangumiHelper.loadWithFallback(detail.coverUrl, background, 5, 15);
            } else {
                BangumiHelper.loadFresco(buildResUrl(itemView.getContext().getPackageName(), ResourceIds2.Drawable2.ic_default_review_bg), (GenericDraweeView) background, 5, 15);
            }
            bindTypeAndArea(detail);
            if (detail.episodeIndex != null) {
                dateView.setVisibility(View.VISIBLE);
                dateView.setText(detail.episodeIndex.indexDesc);
            } else {
                dateView.setVisibility(View.GONE);
            }
            bindTags(detail);
            bindRatingScore(detail);
        }

        /**
         * The rating bar is hidden first and shown again only in the scored branch, so the two "no
         * score" cases never show stars from an earlier bind.
         */
        private void bindRatingScore(ReviewMediaDetail detail) {
            ratingBar.setVisibility(View.GONE);
            // Not yet started means a gray 14dip "no score" text, with a `typeId` 2 specific label
            // below it. This takes priority over any score in `rating`.
            if (detail.publish != null && !detail.publish.isStart) {  //未开播
                scoreView.setText(ResourceIds2.Strings.bangumi_review_no_score);
                scoreView.setTextColor(itemView.getContext().getResources().getColor(ResourceIds2.ColorIds.review_top_score_gray));
                scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                ratingBar.setRating(0);
                if (detail.typeId == 2) {
                    peopleView.setText(ResourceIds2.Strings.bangumi_review_not_in_air_movie);
                } else {
                    peopleView.setText(ResourceIds2.Strings.bangumi_review_not_in_air);
                }
            } else if (detail.rating != null && detail.rating.mediaScore != 0) {
                // A non-zero score is shown large (28dip) in orange with stars. The voter count
                // falls back to "--", so a missing count reads "--人".
                scoreView.setText(String.valueOf(detail.rating.mediaScore));
                scoreView.setTextColor(itemView.getResources().getColor(ResourceIds2.ColorIds.sponsor_orange_dark));
                scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setRating(detail.rating.mediaScore);
                String peopleCount = CountFormatter2.formatCountOr(detail.rating.voterCount, "--") + "人";
                peopleView.setText(peopleCount);
            } else {
                // Started with no usable score: the same gray "no score" styling, with a "too few
                // ratings" label instead of the not-aired one.
                scoreView.setText(ResourceIds2.Strings.bangumi_review_no_score);
                scoreView.setTextColor(itemView.getContext().getResources().getColor(ResourceIds2.ColorIds.review_top_score_gray));
                scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                ratingBar.setRating(0);
                peopleView.setText(ResourceIds2.Strings.bangumi_review_few);
            }
        }

        /**
         * Formatting of the tag list is left to `formatTags`; the view just shows the result.
         */
        private void bindTags(ReviewMediaDetail detail) {
            String styles = detail.formatTags();
            styleView.setText(styles);
        }

        /**
         * The divider is reset to visible each bind, then hidden if either the type or the area is
         * empty, so it shows only when both sides have text.
         */
        private void bindTypeAndArea(ReviewMediaDetail detail) {
            divider.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(detail.typeName)) {
                divider.setVisibility(View.GONE);
                typeView.setVisibility(View.GONE);
            } else {
                typeView.setText(detail.typeName);
            }

            if (TextUtils.isEmpty(detail.getConcatArea())) {
                divider.setVisibility(View.GONE);
                areaView.setVisibility(View.GONE);
            } else {
                areaView.setText(detail.getConcatArea());
            }
        }

        private String buildResUrl(@NonNull String packageName, @AnyRes int id) {
            return "res://" + packageName + '/' + id;
        }
    }

    /**
     * Single status row shown whenever the state is not `NO_HOT`. It animates while loading and
     * shows an error otherwise. Any tap on it asks the hosting activity to reload.
     */
    private static class LoadingHolder extends CallbackViewHolder implements View.OnClickListener {

        private LoadingImageView loadingView;

        LoadingHolder(View itemView, ItemAdapter2 itemAdapter) {
            super(itemView, itemAdapter);
            loadingView = (LoadingImageView) BangumiHelper.findView(itemView, ResourceIds2.Id.loading);
            itemView.setOnClickListener(this);
        }

        public static LoadingHolder createLoadingHolder(ViewGroup parent, ItemAdapter2 adapter) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIds2.LayoutIds.bangumi_item_detail_loading, parent, false);
            return new LoadingHolder(view, adapter);
        }

        /**
         * Only `GROUP_LOADING` animates. Every other state, including `STATE_READY` and the
         * initial 0, shows the error view.
         */
        public void bindState(int state) {
            if (state == GROUP_LOADING) {
                loadingView.startLoading();
            } else {
                loadingView.showError();
            }
        }

        /**
         * Finds the activity behind the view's context. The reload happens only when that activity
         * is a `ReviewDetailActivity`; otherwise the tap is ignored.
         */
        @Override
        public void onClick(View v) {
            Activity activity = ThemeUtils.findActivity(v.getContext());
            if (activity instanceof ReviewDetailActivity) {
                ((ReviewDetailActivity) activity).reload();
            }
        }
    }


}
