/*
 * Binds a media's user reviews into list rows. LongReviewHolder shows a titled review with like
 * and reply counts and opens the review on tap. ShortReviewHolder shows one line of review text
 * with like and dislike buttons and an overflow menu. Each holder looks up its views once in its
 * constructor and copies a review into them in bind. It keeps the bound detail and review in
 * fields that the click handlers read, so clicks do nothing until a bind has set both.
 * Short-review like and dislike go through ReviewApi, and the status in the JSON reply drives
 * setLiked and setDisliked, which update the stored review and the button tints together.
 */
package com.bilibili.bangumi.ui.page.review;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.player.BangumiHelper;
import app.player.BangumiRouter;
import app.player.CallbackViewHolder;
import app.player.CountFormatter2;
import app.player.ItemAdapter2;
import app.player.ResourceIds2;
import app.player.ThemeUtils;
import app.player.ToastHelper;
import app.player.TimeFormatter2;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliApiException;
import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor;
import com.bilibili.bangumi.data.page.review.ReviewApi;
import com.bilibili.bangumi.data.page.review.ReviewMediaDetail;
import com.bilibili.bangumi.data.page.review.ReviewPublishInfo;
import com.bilibili.bangumi.data.page.review.UserReview;
import com.bilibili.bangumi.ui.page.review.web.ReviewWebUrls;
import tv.danmaku.biliplayer.features.interact.widgets.ratingbar.ReviewRatingBar;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.okretro.OkRetroGeneralCallback;

/**
 * Only a container: the two holder types are static nested classes and share no state through it.
 */
public class ReviewViewHolders {

    /**
     * Row for a long review. A tap anywhere but the avatar is first reported to an optional
     * LongReviewCallback, then opens the review either by its own url or by media and review id.
     */
    static class LongReviewHolder extends CallbackViewHolder implements View.OnClickListener {

        /**
         * Inflating with attachToRoot false returns the row root itself rather than the parent, so
         * the holder wraps just this row.
         */
        public static LongReviewHolder create(ViewGroup parent, ItemAdapter2 itemAdapter) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(ResourceIds2.LayoutIds.bangumi_item_review_detail_long_review, parent, false);
            return new LongReviewHolder(rootView, itemAdapter);
        }

        private ScalableImageView cover;

        private StaticImageView avatar;

        private TextView nameText;

        private TextView stateText;

        private ReviewRatingBar ratingBar;

        private TextView timeText;

        private TextView titleText;

        private TextView descText;

        private TintTextView likeButton;

        private TextView commentText;

        /**
         * Set by bind and read by onClick; its mediaId keys both the preload step in bind and the
         * review page opened on tap.
         */
        private ReviewMediaDetail detail;

        private UserReview review;

        /**
         * Optional; with no callback set, clicks still open the review and pass index 0.
         */
        private LongReviewCallback callback;

        LongReviewHolder(View itemView, ItemAdapter2 adapter) {
            super(itemView, adapter);
            cover = (ScalableImageView) BangumiHelper.findView(itemView, ResourceIds2.Id.cover);
            avatar = (StaticImageView) BangumiHelper.findView(itemView, ResourceIds2.Id.avatar);
            nameText = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.name);
            stateText = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.state);
            ratingBar = (ReviewRatingBar) BangumiHelper.findView(itemView, ResourceIds2.Id.rating);
            timeText = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.time);
            titleText = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.title);
            descText = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.desc);
            likeButton = (TintTextView) BangumiHelper.findView(itemView, ResourceIds2.Id.like);
            commentText = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.comment);

            // The avatar gets its own listener so that onClick can tell an avatar tap from a tap
            // on the rest of the row by view id.
            avatar.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * A null userReview returns at once, leaving views and stored fields from any earlier bind
         * as they were. detail must be non-null whenever userReview is, because the preload step
         * at the end reads its mediaId.
         */
        public void bind(ReviewMediaDetail detail, UserReview userReview) {
            if (userReview == null) {
                return;
            }
            this.detail = detail;
            review = userReview;

            // The cover is hidden on every bind; nothing in this holder shows it again.
            cover.setVisibility(View.GONE);

            // A missing author or an empty avatar URL gets the default avatar drawable, so a
            // recycled row never keeps the previous author's picture.
            if (userReview.author == null || TextUtils.isEmpty(userReview.author.avatar)) {
                ImageLoader.getInstance().setPlaceholder(ResourceIds2.Drawable2.bili_default_avatar, avatar);
            } else {
                ImageLoader.getInstance().loadImageWithListener(userReview.author.avatar, avatar, ImageLoadMonitor.INSTANCE);
            }

            if (userReview.author != null) {
                // Authors whose vipInfo passes isUserVip get highlighted name text; a missing
                // vipInfo counts as not VIP.
                if (review.author.vipInfo != null && BangumiHelper.isUserVip(review.author.vipInfo)) {
                    nameText.setText(BangumiHelper.highlightText(itemView.getContext(), review.author.name));
                } else {
                    nameText.setText(review.author.name);
                }
            } else {
                nameText.setText("");
            }

            // publishTime is in seconds
            timeText.setText(userReview.author != null ? TimeFormatter2.formatTimeAgo(itemView.getContext(), userReview.publishTime * 1000L, System.currentTimeMillis()) : "");
            // A missing voterRating shows as 0 rather than leaving the previous row's stars. The
            // time line above multiplies by the long literal 1000L, so the product is a long:
            // 1,600,000,000 seconds becomes 1,600,000,000,000 ms.
            ratingBar.setRating(userReview.voterRating != null ? userReview.voterRating.score : 0.0F);
            bindState(userReview);

            titleText.setText(userReview.reviewTitle);
            descText.setText(userReview.reviewContent);
            // Zero counts show an empty label instead of "0", so only the icon appears; any
            // positive count goes through CountFormatter2.
            likeButton.setText(userReview.likes > 0 ? CountFormatter2.formatCount(userReview.likes) : "");
            commentText.setText(userReview.reply > 0 ? CountFormatter2.formatCount(userReview.reply) : "");

            if (userReview.isLiked) {
                likeButton.setCompoundDrawableTintsById(ResourceIds2.ColorIds.theme_color_secondary, 0, 0, 0);
            } else {
                likeButton.setCompoundDrawableTintsById(ResourceIds2.ColorIds.daynight_color_icon_tint_for_white_bg, 0, 0, 0);
            }
            // Registers this review for preloading on every bind, keyed by media id and review id.
            ReviewWebUrls.addReviewPreloadUrl(itemView.getContext(), this.detail.mediaId, this.review.reviewId);
        }

        /**
         * Shows userSeason.lastIndexShow only when present and non-empty; otherwise hides the view
         * so no stale text from a recycled row remains.
         */
        private void bindState(UserReview review) {
            if (review.userSeason == null || TextUtils.isEmpty(review.userSeason.lastIndexShow)) {
                stateText.setVisibility(View.GONE);
            } else {
                stateText.setText(review.userSeason.lastIndexShow);
                stateText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Ignores clicks until bind has stored both the detail and the review.
            if (this.detail == null || this.review == null){
                return;
            }
            if (v.getId() == ResourceIds2.Id.avatar) {
                if (this.review.author != null) {
                    BangumiRouter.openAuthorSpace(v.getContext(), this.review.author.mid, review.author.name);
                }
            } else {
                // The callback hears about the click before navigation starts and also supplies
                // the index passed on to the review page; with no callback the index is 0.
                if (callback != null){
                    callback.onReviewClick(this.review);
                }
                int index = callback != null ? callback.getIndex() : 0;
                // An empty url falls back to opening the review page for a result, by media and
                // review id with request code 555; a non-empty url is opened as given.
                if (TextUtils.isEmpty(this.review.url)) {
                    BangumiRouter.openReviewWebForResult(v.getContext(), this.detail.mediaId, this.review.reviewId, index, 555);
                } else {
                    BangumiRouter.openUri(v.getContext(), this.review.url);
                }
            }
        }

        public void setCallback(LongReviewCallback callback) {
            this.callback = callback;
        }

        /**
         * Implemented by the host; on each row tap onReviewClick runs first, then getIndex is
         * read.
         */
        interface LongReviewCallback{

            void onReviewClick(@NonNull UserReview review);

            int getIndex();

        }
    }

    /**
     * Row for a short review. Its like and dislike buttons call ReviewApi, and its overflow menu
     * shows edit or report depending on whether the signed-in account wrote the review.
     */
    static class ShortReviewHolder extends CallbackViewHolder implements View.OnClickListener {

        public static ShortReviewHolder create(ViewGroup parent, ItemAdapter2 itemAdapter) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(ResourceIds2.LayoutIds.bangumi_item_review_detail_short_review, parent, false);
            return new ShortReviewHolder(rootView, itemAdapter);
        }

        private StaticImageView avatar;

        private TextView nameText;

        private TextView stateText;

        private ReviewRatingBar ratingBar;

        private TextView timeText;

        private TextView titleText;

        private TintTextView likeButton;

        private TintImageView dislikeButton;

        private ReviewMediaDetail detail;

        private UserReview review;

        /**
         * Anchor for popupMenu; onClick matches it by identity, not by id.
         */
        private View menuView;

        /**
         * Taken from the item view in the constructor and used by the menu listener, the time
         * formatting and the account lookup.
         */
        private Context context;

        /**
         * Built once per holder; bind only toggles which of its items are visible.
         */
        private PopupMenu popupMenu;

        /**
         * When true, a tap on the row body can open the short review list; when false such taps do
         * nothing.
         */
        private boolean inDetailPage;

        ShortReviewHolder(View itemView, ItemAdapter2 adapter) {
            super(itemView, adapter);

            context = itemView.getContext();
            avatar = (StaticImageView) BangumiHelper.findView(itemView, ResourceIds2.Id.avatar);
            nameText = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.name);
            stateText = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.state);
            ratingBar = (ReviewRatingBar) BangumiHelper.findView(itemView, ResourceIds2.Id.rating);
            timeText = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.time);
            titleText = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.title);
            likeButton = (TintTextView) BangumiHelper.findView(itemView, ResourceIds2.Id.like);
            dislikeButton = (TintImageView) BangumiHelper.findView(itemView, ResourceIds2.Id.dislike);
            menuView = BangumiHelper.findView(itemView, ResourceIds2.Id.menu);

            // menuListener is a field initializer, so it has already run when the constructor body
            // starts and can be registered here.
            popupMenu = new PopupMenu(itemView.getContext(), menuView );
            popupMenu.inflate(ResourceIds2.MenuIds.bangumi_review_menu_short_review);
            popupMenu.setOnMenuItemClickListener(menuListener);

            avatar.setOnClickListener(this);
            likeButton.setOnClickListener(this);
            dislikeButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            menuView.setOnClickListener(this);
        }

        /**
         * As with the long row, a null userReview leaves earlier state untouched; inDetailPage is
         * stored for later taps on the row body.
         */
        public void bind(ReviewMediaDetail detail, UserReview userReview, boolean inDetailPage) {
            if (userReview == null) {
                return;
            }
            this.inDetailPage = inDetailPage;
            this.detail = detail;
            this.review = userReview;

            if (userReview.author == null || TextUtils.isEmpty(userReview.author.avatar)) {
                ImageLoader.getInstance().setPlaceholder(ResourceIds2.Drawable2.bili_default_avatar, avatar);
            } else {
                ImageLoader.getInstance().loadImageWithListener(userReview.author.avatar, avatar, ImageLoadMonitor.INSTANCE);
            }

            if (userReview.author != null) {
                if (review.author.vipInfo != null && BangumiHelper.isUserVip(review.author.vipInfo)) {
                    nameText.setText(BangumiHelper.highlightText(itemView.getContext(), review.author.name));
                } else {
                    nameText.setText(review.author.name);
                }
            } else {
                nameText.setText("");
            }
            // publishTime is in seconds
            timeText.setText(userReview.author != null ? TimeFormatter2.formatTimeAgo(context, userReview.publishTime * 1000L, System.currentTimeMillis()) : "");
            ratingBar.setRating(userReview.voterRating != null ? userReview.voterRating.score : 0.0F);
            bindState(userReview);
            // Short reviews have no separate title: the review content goes into titleText.
            titleText.setText(userReview.reviewContent);
            likeButton.setText(userReview.likes > 0 ? CountFormatter2.formatCount(userReview.likes) : "");

            if (userReview.isLiked) {
                likeButton.setCompoundDrawableTintsById(ResourceIds2.ColorIds.theme_color_secondary, 0, 0, 0);
            } else {
                likeButton.setCompoundDrawableTintsById(ResourceIds2.ColorIds.daynight_color_icon_tint_for_white_bg, 0, 0, 0);
            }

            // Dislike state appears only as the icon tint; there is no dislike count.
            if (userReview.isDisliked){
                dislikeButton.setImageTintList(ResourceIds2.ColorIds.theme_color_secondary);
            } else {
                dislikeButton.setImageTintList(ResourceIds2.ColorIds.daynight_color_icon_tint_for_white_bg);
            }

            // the current user's own review offers edit instead of report
            updateMenu(userReview.author != null && userReview.author.mid == BiliAccount.getInstance(context).getMid());
        }

        /**
         * mine true hides report and shows edit; false does the reverse. A review with no author
         * always gets report, since bind passes false for it.
         */
        private void updateMenu(boolean mine) {
            if (popupMenu != null) {
                MenuItem report = popupMenu.getMenu().findItem(ResourceIds2.Id.review_report);
                MenuItem edit = popupMenu.getMenu().findItem(ResourceIds2.Id.review_edit);
                report.setVisible(!mine);
                edit.setVisible(mine);
            }
        }

        private void bindState(UserReview review) {
            if (review.userSeason == null || TextUtils.isEmpty(review.userSeason.lastIndexShow)) {
                stateText.setVisibility(View.GONE);
            } else {
                stateText.setText(review.userSeason.lastIndexShow);
                stateText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            if (this.detail == null || this.review == null) {
                return;
            }
            // activity is resolved once here and captured by both API callbacks; when it is null
            // they report themselves cancelled and show no error toast.
            final int id = v.getId();
            final Activity activity = ThemeUtils.findActivity(v.getContext());
            // Users who are not logged in are sent to the login page instead of calling the API.
            if (id == ResourceIds2.Id.like){
                if (!BangumiHelper.isLoggedIn(v.getContext())) {
                    BangumiRouter.openLogin(v.getContext());
                } else {
                    // The third argument 2 is passed unchanged; the reply's status, not a local
                    // toggle, decides the new like state.
                    ReviewApi.likeReview(detail.mediaId, review.reviewId, 2, new OkRetroGeneralCallback<JSONObject>(){
                        @Override
                        public void onSuccess(JSONObject data) {
                            handleLikeResponse(data);
                        }

                        @Override
                        public boolean isCancel() {
                            return activity == null;
                        }

                        @Override
                        public void onError(Throwable t) {
                            // When handleVipError returns true the error is taken as handled and
                            // no toast follows. Otherwise the exception message is shown, or the
                            // generic failure string when there is no message or t is null.
                            if (activity == null || BangumiHelper.handleVipError(activity, t)){
                                return;
                            }
                            if (t != null && !TextUtils.isEmpty(t.getMessage())) {
                                ToastHelper.showShort(activity, t.getMessage());
                            } else {
                                ToastHelper.showShort(activity, ResourceIds2.Strings.bangumi_review_publish_failed);
                            }
                        }
                        // Expects code, message and result.status. Code 0 with status 1 calls
                        // setLiked(true), and any other status calls setLiked(false). A non-zero
                        // code becomes a BiliApiException sent to onError. A fastjson parse
                        // failure calls onError(null), which shows the generic string. A null json
                        // is ignored.
                        public void handleLikeResponse(JSONObject json) {
                            if (json != null) {
                                try {
                                    if (json.getInteger("code") == 0) {
                                        JSONObject result = json.getJSONObject("result");
                                        int code = result.getIntValue("status");
                                        setLiked(code == 1);
                                    } else {
                                        BiliApiException e = new BiliApiException(json.getInteger("code"), json.getString("message"));
                                        onError(e);
                                    }
                                } catch (JSONException e) {
                                    onError(null);
                                }
                            }
                        }
                    });
                }
            } else if (id == ResourceIds2.Id.dislike){
                if (!BangumiHelper.isLoggedIn(v.getContext())) {
                    BangumiRouter.openLogin(v.getContext());
                } else {
                    ReviewApi.dislikeReview(detail.mediaId, review.reviewId, 2, new OkRetroGeneralCallback<JSONObject>(){
                        @Override
                        public void onSuccess(JSONObject data) {
                            handleDislikeResponse(data);
                        }

                        @Override
                        public boolean isCancel() {
                            return activity == null;
                        }

                        @Override
                        public void onError(Throwable t) {
                            if (activity == null || BangumiHelper.handleVipError(activity, t)){
                                return;
                            }
                            if (t != null && !TextUtils.isEmpty(t.getMessage())) {
                                ToastHelper.showShort(activity, t.getMessage());
                            } else {
                                ToastHelper.showShort(activity, ResourceIds2.Strings.bangumi_review_publish_failed);
                            }
                        }
                        // Same reply shape as the like call; status 1 marks the review disliked,
                        // and setDisliked then clears any like.
                        public void handleDislikeResponse(JSONObject json) {
                            if (json != null) {
                                try {
                                    if (json.getInteger("code") == 0) {
                                        JSONObject result = json.getJSONObject("result");
                                        int code = result.getIntValue("status");
                                        setDisliked(code == 1);
                                    } else {
                                        BiliApiException e = new BiliApiException(json.getInteger("code"), json.getString("message"));
                                        onError(e);
                                    }
                                } catch (JSONException e) {
                                    onError(null);
                                }
                            }
                        }
                    });
                }
            } else if (v == menuView){
                popupMenu.show();
            } else if (id == ResourceIds2.Id.avatar) {
                if (this.review.author != null) {
                    BangumiRouter.openAuthorSpace(v.getContext(), this.review.author.mid, this.review.author.name);
                }
            } else if (inDetailPage) {
                if (activity instanceof ReviewDetailActivity) {
                    BangumiRouter.openShortReviewList(v.getContext(), detail, 27);
                }
            }
        }

        /**
         * Keeps like and dislike exclusive: disliking a liked review calls setLiked(false), which
         * lowers likes by one. Clearing a dislike only changes the tint.
         */
        private void setDisliked(boolean disliked) {
            this.review.isDisliked = disliked;
            if (this.review.isDisliked){
                dislikeButton.setImageTintList(ResourceIds2.ColorIds.theme_color_secondary);
                if (this.review.isLiked){
                    setLiked(false);
                }
            } else {
                dislikeButton.setImageTintList(ResourceIds2.ColorIds.daynight_color_icon_tint_for_white_bg);
            }
        }

        /**
         * Moves the stored likes by one in step with the flag: 5 becomes 6 on like and back to 5
         * on unlike. Liking a disliked review calls setDisliked(false). The pair can't recurse
         * endlessly, because each calls the other only with false, and a call with false never
         * calls back.
         */
        private void setLiked(boolean liked) {
            this.review.isLiked = liked;
            if (this.review.isLiked){
                review.likes++;
                likeButton.setText(review.likes > 0 ? CountFormatter2.formatCount(review.likes) : "");
                likeButton.setCompoundDrawableTintsById(ResourceIds2.ColorIds.theme_color_secondary, 0, 0, 0);
                if (review.isDisliked){
                    setDisliked(false);
                }
            } else {
                review.likes--;
                likeButton.setText(review.likes > 0 ? CountFormatter2.formatCount(review.likes) : "");
                likeButton.setCompoundDrawableTintsById(ResourceIds2.ColorIds.daynight_color_icon_tint_for_white_bg, 0, 0, 0);
            }
        }

        /**
         * Handles the two items updateMenu can show. Returning true marks the item consumed. A
         * report from a user who is not logged in opens login and returns false.
         */
        private PopupMenu.OnMenuItemClickListener menuListener = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (context == null){
                    return false;
                }
                int id = item.getItemId();
                if (id == ResourceIds2.Id.review_report){
                    if (!BangumiHelper.isLoggedIn(context)) {
                        BangumiRouter.openLogin(context);
                        return false;
                    } else {
                        // Sets reviewType on the bound review object itself before handing it to
                        // openAppeal.
                        review.reviewType = 1;
                        BangumiRouter.openAppeal(context, review, detail.mediaId);
                        return true;
                    }
                } else if (id == ResourceIds2.Id.review_edit){
                    if (detail == null || review == null){
                        return true;
                    }
                    // Edit builds a fresh ReviewPublishInfo marked toBeEdit and copies only id,
                    // content, publish time and score into it, with reviewType 1. The score keeps
                    // its default when the review has no voterRating.
                    ReviewPublishInfo reviewPublishInfo = ReviewPublishInfo.createInstance();
                    reviewPublishInfo.mediaInfo = detail;
                    reviewPublishInfo.toBeEdit = true;
                    reviewPublishInfo.userReview.reviewId = review.reviewId;
                    reviewPublishInfo.userReview.reviewContent = review.reviewContent;
                    reviewPublishInfo.userReview.publishTime = review.publishTime;
                    if (review.voterRating != null) {
                        reviewPublishInfo.userReview.voterRating.score = review.voterRating.score;
                    }
                    reviewPublishInfo.userReview.reviewType = 1;
                    // The fourth argument is true only when detail.userRating carries a
                    // longReview; 666 and 29 are passed unchanged.
                    BangumiRouter.openShortReviewPublishWithInfo(context, reviewPublishInfo, 666, context != null && detail.userRating != null && detail.userRating.longReview != null ,29);
                    return true;
                }
                return false;
            }
        };

    }

}
