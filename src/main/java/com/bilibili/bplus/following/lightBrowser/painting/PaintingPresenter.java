/*
 * A presenter for a painting card in the light browser. It fills display fields on the bound card,
 * and it runs follow, collect, share, report, sticker-save and image-edit actions through network
 * and router callbacks. The painting card and the collected and following flags are shared state:
 * the option listener and the callbacks read them and rewrite them. Each network callback drops
 * its result once the view is gone or the origin has loaded. Sharing runs in order:
 * showShareDialog stores the card and opens the menu, and the menu then asks shareCallback for
 * content, which buildShareBundle produces per channel.
 */
package com.bilibili.bplus.following.lightBrowser.painting;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;

import android.widget.Toast;
import app.player.AccountLoginHelper;
import app.player.AppResources8;
import app.player.ErrorReporter2;
import app.player.FollowingRouteHelper;
import app.player.CardRouter;
import app.player.ToastHelper;
import app.player.TraceTitleUtil;

import com.bilibili.api.BiliApiException;
import com.bilibili.app.comm.supermenu.core.ShareMenuBuilder;
import com.bilibili.bplus.baseplus.sticker.StickerManager;
import com.bilibili.bplus.following.home.ui.FollowingReportFragment;
import com.bilibili.bplus.following.lightBrowser.ui.BaseLightBrowserPresenter;
import com.bilibili.bplus.following.lightBrowser.ui.BrowserContracts;
import com.bilibili.bplus.following.publish.view.ImageEditorLauncher;
import com.bilibili.bplus.following.widget.ShareSuccessTipView;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PaintingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PaintingCollect;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.followingcard.net.entity.FollowStatus;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.imageviewer.ImageInfo;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.ShareSupportChecker;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder;
import com.bilibili.okretro.ApiCallback;

import java.io.File;
import java.io.IOException;
import java.util.List;

class PaintingPresenter extends BaseLightBrowserPresenter<PaintingCard> implements PaintingContract.PaintingListener {
    private PaintingContract.PaintingView2 paintingView;
    private FollowingCard followingCard;
    private PaintingCard paintingCard;
    /**
     * This flag is set on each share click, before the card is checked.
     */
    boolean shareReady = false;
    /**
     * Decides whether a collect click adds or removes the item. It is written by
     * loadCollectStatus, by the add and remove callbacks, and by the repeat-collection error.
     */
    boolean collected;
    /**
     * Written only by follow-status and follow/unfollow callbacks; toggleFollow reads it to choose
     * between the confirm-unfollow dialog and a direct follow.
     */
    private boolean following;
    /**
     * Captured once at construction and used for account lookups, strings, toasts and the share
     * menu.
     */
    private Activity activity;

    PaintingPresenter(BrowserContracts.BrowserViewContract view, FollowingCard card, PaintingCard paintingCard) {
        super(view, card);
        // The view must implement PaintingView2 or this cast throws.
        this.paintingView = (PaintingContract.PaintingView2) view;
        this.followingCard = card;
        this.paintingCard = paintingCard;
        // The origin is shown as soon as the presenter exists; onPageLoaded hides it again once a
        // painting card is present.
        paintingView.showOrigin();
        activity = paintingView.getActivity();
    }

    @Override
    protected void bindCard(FollowingCard<PaintingCard> followingCard) {
        // Returns early and leaves the card unchanged when the card, its info or its item is
        // missing.
        if (followingCard == null || followingCard.cardInfo == null || followingCard.cardInfo.item == null) {
            return;
        }
        long commentCount = followingCard.cardInfo.item.reply;
        if (followingCard.description != null) {
            followingCard.description.traceTitle = followingCard.cardInfo.item.description;
            // The reply count is copied only when it is non-negative; a reply of -1, for example,
            // keeps the existing comment count.
            if (commentCount >= 0) {
                followingCard.description.comment = commentCount;
            }
        }
        followingCard.userName = this.getUserName(followingCard);
        // An empty jump URL and canExpand=false are forced on every bound card, whatever it held
        // before.
        followingCard.jumpUrl = "";
        followingCard.cover = this.getCoverUrl(followingCard.cardInfo);
        followingCard.canExpand = false;
        followingCard.showText = this.getItemDescription(followingCard.cardInfo);
    }

    @Override
    public void onPageRefresh() {
        super.onPageRefresh();
    }

    private String getItemDescription(@NonNull PaintingCard paintingCardInfo) {
        return paintingCardInfo.item != null ? paintingCardInfo.item.description : null;
    }

    private String getCoverUrl(@NonNull PaintingCard paintingCardInfo) {
        // Uses the first picture's source and returns "" when the item or its picture list is
        // null.
        return paintingCardInfo.item != null && paintingCardInfo.item.pictures != null ? paintingCardInfo.item.pictures.get(0).imgSrc : "";
    }

    private String getUserName(@NonNull FollowingCard<PaintingCard> followingCard) {
        // Returns "" if the description, profile or info is missing, so userName is never set to
        // null from here.
        return followingCard.getDescription() != null && followingCard.getDescription().profile != null
                && followingCard.getDescription().profile.info != null ? followingCard.getDescription().profile.info.userName : "";
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onPageLoaded() {
        // With a null painting card the origin stays shown.
        if (paintingCard != null) {
            paintingView.hideOrigin();
        }
    }

    public void openUserSpace() {
        if (paintingCard != null && paintingCard.user != null) {
            long mid = paintingCard.user.uid;
            // Opens the author's space by uid; nothing happens without a card and user.
            CardRouter.openAuthorSpace(paintingView.getContext(), mid);
        }
    }

    public void toggleFollow() {
        if (paintingCard != null && paintingCard.user != null) {
            // The browser is shown before either branch, so both the dialog path and the direct
            // follow start from a visible browser.
            paintingView.onBrowserShown();
            if (following) {
                // When already following, a confirm dialog guards the unfollow; any dismissal of
                // it, confirmed or not, also dismisses the browser.
                new AlertDialog.Builder(paintingView.getContext())
                        .setMessage(AppResources8.StringRes2.title_tip_cancel_follow_up)
                        .setNegativeButton(AppResources8.StringRes2.title_think_more, (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(AppResources8.StringRes2.title_cancel_follow_up, (dialog, which) -> {
                            // following is read at click time; true here routes setFollow into its
                            // unfollow branch.
                            setFollow(following, paintingCard.user.uid);
                            dialog.dismiss();
                        })
                        .setOnDismissListener(dialog -> paintingView.dismissBrowser())
                        .create().show();
            } else {
                // Not following: follows directly with no dialog.
                setFollow(false, paintingCard.user.uid);
            }
        }
    }

    public void toggleCollect() {
        if (paintingCard != null && paintingCard.item != null) {
            // Only refreshes the collected flag and drag state; adding or removing happens through
            // onCollectClick.
            loadCollectStatus(paintingCard.item.id);
        }
    }

    public void checkFollow() {
        if (paintingCard != null && paintingCard.user != null) {
            loadFollowStatus(paintingCard.user.uid);
        }
    }

    /**
     * Handles the option dialog's items; each click delegates to a presenter method that works on
     * the stored painting card.
     */
    PaintingOptionDialog.OptionListener shareListener = new PaintingOptionDialog.OptionListener() {

        @Override
        public void onShareClick() {
            shareReady = true;
            if (paintingCard != null) {
                showShareDialog(paintingCard);
            }
        }

        @Override
        public void onCollectClick(int paintingId, String token) {
            // The paintingId and token arguments are not used; the stored card's item id is what
            // gets added or removed.
            if (paintingCard == null || paintingCard.item == null) {
                return;
            }
            // collected picks the action: false adds, true removes.
            if (!collected) {
                addCollection(paintingCard.item.id);
            } else {
                removeCollection(paintingCard.item.id);
            }
        }

        @Override
        public void onReportClick(int dynamicId) {
            // The dynamicId argument is not used; share() builds the report intent from the stored
            // painting card.
            share(paintingCard);
        }

        @Override
        public void onEmojiClick() {
            saveEmoji();
        }

        @Override
        public void onImageEditClick(ImageInfo pic) {
            // The display URL is checked here, but the original URL is what gets fetched below.
            if (paintingView == null || TextUtils.isEmpty(pic.getUrl())) {
                return;
            }
            // The event is reported before the fetch, so it is counted even when the fetch fails.
            FollowingTraceReporter.reportDynamicEvent(
                    FollowDynamicEvent.Builder.eventId("mini_browser_more_pic_edit_click")
                            .followingCard(followingCard)
                            .build());

            ImageEditorLauncher.fetchCachedImage(paintingView.getActivity(),
                    pic.getOriginUrl(),
                    new ImageEditorLauncher.ImageFetchCallback() {
                        @Override
                        public void onSuccess(File file) {
                            // The view may be released by the time the cached file arrives.
                            if (paintingView != null) {
                                try {
                                    // The view must be a Fragment; the editor is started for a
                                    // result with request code 102 and the "mini_browser" source
                                    // tag.
                                    ImageEditorLauncher.startImageEditorWithUri((Fragment) paintingView,
                                            Uri.fromFile(file),
                                            102,
                                            "mini_browser");
                                } catch (IOException e) {
                                    // An IOException is only reported; the user sees no message.
                                    ErrorReporter2.report(e);
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                            // A detached fragment has no context, so no toast is shown then.
                            Context context = ((Fragment) paintingView).getContext();
                            if (context != null) {
                                ToastHelper.show(context, AppResources8.StringRes2.following_loading_failed, Toast.LENGTH_SHORT);
                            }
                        }
                    });
        }
    };

    private void saveEmoji() {
        // Returns without saving when the view reports more data.
        if (paintingView.hasMoreData()) {
            return;
        }
        // The sticker is built from the view's bound card data; the callback fills the trace title
        // and then reports the event with "1" on success or "0" on failure.
        StickerManager.insertSticker(paintingView.getContext(),
                paintingView.bindCardData(),
                success -> {
                    TraceTitleUtil.fillTraceTitle(followingCard);
                    FollowingTraceReporter.reportDynamicEvent(
                            FollowDynamicEvent.Builder.eventId("mini_browser_more_save_emoji_click")
                                    .followingCard(followingCard)
                                    .args(success ? String.valueOf(1) : String.valueOf(0))
                                    .build());
                },
                false);
    }

    private void loadFollowStatus(long mid) {
        // For the user's own uid no request is made and loading is set to true.
        if (BiliAccount.getInstance(activity).getMid() == mid) {
            paintingView.setLoading(true);
        } else {
            FollowingNetApi.loadUpFollowStatus(mid, new ApiCallback<FollowStatus>() {
                @Override
                public void onSuccess(@Nullable FollowStatus data) {
                    if (data != null) {
                        // Any non-zero follow value counts as following; null data leaves the flag
                        // and view untouched, and errors are ignored.
                        following = data.follow != 0;
                        paintingView.setLoading(following);
                    }
                }

                @Override
                public boolean isCancel() {
                    // Like every callback here, the result is dropped once the view is null or the
                    // origin has loaded.
                    return paintingView == null || paintingView.isOriginLoaded();
                }

                @Override
                public void onError(Throwable t) {

                }
            });
        }
    }


    /**
     * currentFollow=true unfollows mid and false follows it. Both use the logged-in uid as the
     * actor and update following only on success.
     */
    void setFollow(boolean currentFollow, long mid) {
        if (currentFollow) {
            // cancel follow
            FollowingNetApi.unfollowUserOnTab(BiliAccount.getInstance(activity).getMid(), mid, new ApiCallback<List<Void>>() {
                @Override
                public void onSuccess(@Nullable List<Void> data) {
                    following = false;
                    paintingView.onResultCode(AppResources8.StringRes2.tip_cancel_follow_succ);
                    // After an unfollow the origin is hidden on success and shown again on
                    // failure.
                    paintingView.setOriginVisible(false);
                }

                @Override
                public void onError(Throwable t) {
                    paintingView.onResultCode(AppResources8.StringRes2.tip_cancel_follow_fail);
                    paintingView.setOriginVisible(true);
                }

                @Override
                public boolean isCancel() {
                    return paintingView == null || paintingView.isOriginLoaded();
                }
            });
        } else {
            // A logged-out user is sent to login with request code 101, and the method returns
            // before the trace event or any request.
            if (!(BiliAccount.getInstance(activity).isLoggedIn())) {
                AccountLoginHelper.startLoginFromFragment((Fragment) paintingView, 101);
                return;
            }
            // The trace event is reported before the request, so it is counted even when the
            // follow fails.
            TraceTitleUtil.fillTraceTitle(followingCard);
            FollowingTraceReporter.reportDynamicEvent(
                    FollowDynamicEvent.Builder
                            .eventId("mini_browser_user_follow")
                            .followingCard(followingCard)
                            .build());
            FollowingNetApi.followUserOnTab(BiliAccount.getInstance(activity).getMid(), mid, new ApiCallback<List<Void>>() {
                @Override
                public void onSuccess(@Nullable List<Void> data) {
                    following = true;
                    paintingView.onResultCode(AppResources8.StringRes2.follw_succ);
                    paintingView.setOriginVisible(true);
                }

                @Override
                public void onError(Throwable t) {
                    // Codes -665 and 22006 make the view retry the load with no message; -611 and
                    // 22009 show the limited tip; anything else shows the generic failure. Every
                    // error path hides the origin afterwards.
                    if (t instanceof BiliApiException && (((BiliApiException) t).mCode == -665 || ((BiliApiException) t).mCode == 22006)) {
                        paintingView.retryLoad();
                    } else if (t instanceof BiliApiException && (((BiliApiException) t).mCode == -611 || ((BiliApiException) t).mCode == 22009)) {
                        paintingView.onResultCode(AppResources8.StringRes2.tip_follow_is_limited);
                    } else {
                        paintingView.onResultCode(AppResources8.StringRes2.follw_fail);
                    }
                    paintingView.setOriginVisible(false);
                }

                @Override
                public boolean isCancel() {
                    return paintingView == null || paintingView.isOriginLoaded();
                }
            });
        }
    }

    private void loadCollectStatus(long itemId) {
        FollowingNetApi.loadCollectionStatus(itemId, new ApiCallback<PaintingCollect>() {
            @Override
            public void onSuccess(@Nullable PaintingCollect data) {
                // Collected only when hasCollected is exactly 1; null data or a missing item
                // counts as not collected. Drag follows the flag, and errors leave both unchanged.
                collected = data != null && data.item != null
                        && data.item.hasCollected == 1;
                paintingView.setDragEnabled(collected);
            }

            @Override
            public boolean isCancel() {
                return paintingView == null || paintingView.isOriginLoaded();
            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }

    private void removeCollection(long itemId) {
        FollowingNetApi.deleteCollectedItem2(itemId, new ApiCallback<List<Void>>() {
            @Override
            public void onSuccess(@Nullable List<Void> data) {
                // On success the flag and drag are both cleared; on error only the failure tip is
                // shown and collected keeps its value.
                collected = false;
                paintingView.setDragEnabled(false);
                paintingView.onResultCode(AppResources8.StringRes2.clip_uncollect_success);
            }

            @Override
            public void onError(Throwable t) {
                paintingView.onResultCode(AppResources8.StringRes2.clip_uncollect_fail);
            }

            @Override
            public boolean isCancel() {
                return paintingView == null || paintingView.isOriginLoaded();
            }
        });
    }

    /**
     * enableDrag decides whether drag is touched at all and enable is the value set; for example
     * (fail, false, false) only shows the message.
     */
    private void showMessage(int messageId, boolean enableDrag, boolean enable) {
        paintingView.onResultCode(messageId);
        if (enableDrag)
            paintingView.setDragEnabled(enable);
    }

    private void addCollection(long itemId) {
        FollowingNetApi.addPaintingCollection(itemId, new ApiCallback<List<Void>>() {
            @Override
            public void onSuccess(@Nullable List<Void> data) {
                // On success the item is marked collected and drag is enabled, the same state the
                // -507 error path reaches.
                collected = true;
                paintingView.setDragEnabled(true);
                paintingView.onResultCode(AppResources8.StringRes2.clip_collect_success);
            }

            @Override
            public void onError(Throwable t) {
                // Code -507 shows the repeat-collection tip, sets collected and enables drag.
                // Other API errors show the server message when there is one. Non-API
                // errors and empty messages show the generic failure tip and leave drag untouched.
                if (t instanceof BiliApiException) {
                    if (((BiliApiException) t).mCode == -507) {
                        collected = true;
                        showMessage(AppResources8.StringRes2.tip_repeat_collection, true, true);
                    } else {
                        String msg = t.getMessage();
                        if (!TextUtils.isEmpty(msg)) {
                            paintingView.onResultMessage(msg);
                        } else {
                            showMessage(AppResources8.StringRes2.clip_collect_fail, false, false);
                        }
                    }
                } else {
                    showMessage(AppResources8.StringRes2.clip_collect_fail, false, false);
                }
            }

            @Override
            public boolean isCancel() {
                return paintingView == null || paintingView.isOriginLoaded();
            }
        });
    }

    protected void share(PaintingCard item) {
        // Needs the card, its user and item, and the following card; otherwise nothing happens.
        if (item != null && item.user != null && item.item != null && followingCard != null) {
            String description = item.item.description;
            String uname = item.user.name;
            // An empty description falls back to a string resource. For user "A" with an empty
            // description, the text sent is "A：" followed by that string.
            String title = TextUtils.isEmpty(description) ? activity.getApplicationContext().getString(AppResources8.StringRes2.following_painting) : description;
            // Non-repost cards always proceed; a repost needs a description, whose original
            // dynamic id is used instead of the card's own id.
            if (!followingCard.isRepostCard() || followingCard.getDescription() != null) {
                ((Fragment) paintingView).startActivityForResult(FollowingReportFragment.newIntent(
                        paintingView.getActivity(),
                        followingCard.isRepostCard() ? followingCard.getDescription().originalDynamicId : followingCard.getDynamicId(),
                        item.user.uid,
                        uname + "：" + title
                ), 0x68);
            }
        }
    }

    public void showShareDialog(PaintingCard item) {
        // The argument replaces the stored card before the check, so a null argument clears the
        // stored card and shows the try-later toast.
        paintingCard = item;
        if (paintingCard == null || getFromText() == null) {
            ToastHelper.showShort(activity, AppResources8.StringRes2.share_painting_pls_try_later);
            return;
        }
        // Opens the menu with all channels; shareCallback supplies the content for whichever
        // channel is picked.
        app.player.ShareMenuBuilder.create((FragmentActivity) activity)
                .addMenus(new ShareMenuBuilder(activity)
                        .addItems(ShareMenuBuilder.getAllChannels())
                        .getGroups())
                .setMenuItemClickListenerDeprecated(shareCallback).show();
    }

    private Bundle buildShareBundle(String channel) {
        // Returns null when the card, its item, the following card or its description is missing.
        if (paintingCard == null || paintingCard.item == null || followingCard == null || followingCard.description == null) {
            return null;
        }
        // The URL is the fixed base followed by the dynamic id, with no query string.
        String shareUrl = "https://moments.example/" + followingCard.description.dynamicId;
        String text;
        // Text per channel: SINA gives "title fromText", GENERIC gives "title, url", COPY gives
        // the URL with copy parameters, and any other channel gives the title alone. For example,
        // title "Sunset" on GENERIC gives "Sunset, " plus the URL.
        if (TextUtils.equals(channel, "SINA")) {
            text = getShareTitle() + " " + getFromText();
        } else if (TextUtils.equals(channel, "GENERIC")) {
            text = getShareTitle() + ", " + shareUrl;
        } else if (TextUtils.equals(channel, "COPY")) {
            text = appendCopyParams(shareUrl);
        } else {
            text = getShareTitle();
        }

        String title = getShareTitle();
        String image = "";
        // The cover is the first picture's source, or "" when there are no pictures.
        if (paintingCard.item != null && paintingCard.item.pictures != null) {
            image = paintingCard.item.pictures.get(0).imgSrc;
        }
        // Supported channels get an extras bundle with content type 2. Author id and name are
        // added only when the user is present. The channel text is used only by the web-content
        // bundle in the other branch.
        if (ShareSupportChecker.isSupported(channel)) {
            return paintingCard != null && paintingCard.item != null && paintingCard.user != null ?
                    new ShareExtraBuilder()
                            .setCoverUrl(image)
                            .setAuthorId(paintingCard.user.uid)
                            .setAuthorName(paintingCard.user.name)
                            .setTitle(title)
                            .setContentId(paintingCard.item.id)
                            .setContentType(2)
                            .setFrom(getFromText())
                            .setCoverUrl(image)
                            .build()
                    : new ShareExtraBuilder()
                    .setCoverUrl(image)
                    .setTitle(title)
                    .setContentType(2)
                    .setFrom(getFromText())
                    .setCoverUrl(image)
                    .build();
        } else {
            return new ShareContentBuilder()
                    .setTitle(title)
                    .setContent(text)
                    .setTargetUrl(shareUrl)
                    .setImageUrl(image)
                    .setContentType("type_web")
                    .build();
        }
    }

    private String appendCopyParams(String shareUrl) {
        // The URL built above has no query, so the fixed parameters start it with "?".
        return shareUrl + "?share_source=copy_link&share_medium=android";
    }

    private String getShareTitle() {
        StringBuilder builder = new StringBuilder();
        // Order of choice: item title, then description, then the generic painting string. For
        // example, an empty title with description "Cat" gives "Cat".
        if (paintingCard == null || paintingCard.item == null) {
            builder.append(activity.getText(AppResources8.StringRes2.following_share_painting));
            return builder.toString();
        }
        if (!TextUtils.isEmpty(paintingCard.item.title)) {
            builder.append(paintingCard.item.title);
        } else if (!TextUtils.isEmpty(paintingCard.item.description)) {
            builder.append(paintingCard.item.description);
        } else {
            builder.append(activity.getText(AppResources8.StringRes2.following_share_painting));
        }
        return builder.toString();
    }

    private String getFromText() {
        StringBuilder builder = new StringBuilder();
        // Always the "from" prefix, plus the user name when it is non-empty; with no user it is
        // just the prefix, so the result is never null.
        builder.append(activity.getString(AppResources8.StringRes2.following_from));
        if (paintingCard != null && paintingCard.user != null && !TextUtils.isEmpty(paintingCard.user.name)) {
            builder.append(paintingCard.user.name);
        }
        return builder.toString();
    }

    /**
     * Reports share results to the user and supplies the per-channel content through
     * buildShareBundle.
     */
    private ShareCallbacks.ShareCallback shareCallback = new ShareCallbacks.ShareCallbackAdapter() {

        @Override
        public void onSuccess(String channel, ShareResult shareResult) {
            super.onSuccess(channel, shareResult);
            // With a card stored, success goes through the view's result tip; with no card, a long
            // toast is shown instead, except on the IM channel.
            if (paintingCard != null) {
                showShareSuccessTip(channel);
            }
            // The IM channel also shows a tip view at the bottom of the content root, and tapping
            // it sends the share result extras to the IM route.
            if (TextUtils.equals(channel, "biliIm")) {
                ViewGroup group = (ViewGroup) activity.findViewById(android.R.id.content);
                final ShareSuccessTipView dialog = new ShareSuccessTipView(activity);
                dialog.showIn(group, Gravity.BOTTOM);
                dialog.setOnClickListener(v -> FollowingRouteHelper.shareToIm(activity, shareResult.extras));
            } else if (paintingCard == null) {
                ToastHelper.showLong(activity, AppResources8.StringRes2.tip_share_success);
            }
        }

        @Override
        public void onFailure(String channel, ShareResult shareResult) {
            super.onFailure(channel, shareResult);
            String message = null;
            if (shareResult.extras != null) {
                // The failure text comes from the "share_message" extra and falls back to the
                // generic share-failed string when it is missing or empty.
                message = shareResult.extras.getString("share_message");
            }

            if (TextUtils.isEmpty(message)) {
                message = activity.getString(AppResources8.StringRes2.tip_share_failed);
            }
            ToastHelper.showLong(activity, message);
        }

        @Override
        public void onCancel(String channel, ShareResult shareResult) {
            super.onCancel(channel, shareResult);
        }

        public void showShareSuccessTip(String channel) {
            // The channel argument is not used; every channel gets the same success tip.
            paintingView.onResultCode(AppResources8.StringRes2.tip_share_success);
        }

        @Override
        public Bundle getShareContent(String channel) {
            // May return null when card data is missing; see buildShareBundle.
            return buildShareBundle(channel);
        }
    };

}
