/*
 * Connects an article's web-rendered comment area with native comment actions. It moves the
 * WebView between the reader's saved position and the comment anchor, and it shows a popup menu
 * for a comment. Report, delete, pin and block then run through a per-comment view model, and
 * likes and dislikes are relayed the same way. Each outcome goes back to the page through
 * ColumnJsCall, and errors are also shown natively. One CommentContext built from oid feeds both
 * the CommentPoster and the CommentInputManager. The comment and text stored by showCommentMenu
 * are the state that later menu actions act on, and release drops the activity, WebView and
 * comment.
 */
package com.bilibili.column.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.player.ColumnRouter;
import app.player.ColumnResources;
import app.player.CommentErrorHandler;
import app.player.CommentInputConfig;
import app.player.CommentInputManager;
import app.player.CommentPoster;
import app.player.ToastHelper;

import bolts.Task;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentViewModel;
import com.bilibili.app.comm.comment2.input.view.CommentInputCallback;
import com.bilibili.app.comm.comment2.model.BiliComment;
import com.bilibili.app.comm.comment2.model.BiliCommentDetail;
import com.bilibili.app.comm.comment2.model.CommentApi;
import com.bilibili.column.helper.ColumnPreference;
import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.web.ColumnJsCall;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

/**
 * Registers itself as the poster's callback, so newly posted comments come back through
 * onCommentPosted.
 */
public class CommentDetailPresenter implements CommentPoster.PostCallback {

    /**
     * Paired with oid to build the CommentContext for this article's comments.
     */
    public static int COMMENT_TYPE = 12;
    /**
     * Both statics are shared by every instance and hold whatever the latest constructor,
     * setScreenHeight or bindComment wrote.
     */
    private static int screenHeight = 0;
    private static int offset = 0;
    private long oid;
    private WebView webView;
    private FragmentActivity activity;
    private PopupMenu menu;
    private String commentText;
    private CommentInputManager inputPresenter;
    private CommentContext commentContext;
    private CommentPoster commentPresenter;
    private BiliComment comment;
    /**
     * Set by openCommentDetail and consumed once by scrollToComment.
     */
    private boolean pendingRefresh;
    /**
     * Passed to every CommentItemViewModel built here; release sets its enabled flag to false.
     */
    private CommentViewModel.WatchDog requestState;
    /**
     * Comment area position in px, computed in updateScrollPosition as content height minus screen
     * height plus offset; -1 when no height is known.
     */
    private int anchorY = -1;
    /**
     * Reading position to return to, in px, capped so it stays at least one screen height above
     * anchorY.
     */
    private int scrollOffset = 0;
    /**
     * Position to jump to when going to the comments; starts at anchorY and is raised to the
     * current offset once the reader is past the anchor.
     */
    private int targetOffset = -1;
    /**
     * 144 dp converted to px; anchors at or below it make updateScrollPosition hand the jump to
     * the page instead.
     */
    private int minOffset;

    private CommentDetailPresenter(@NonNull FragmentActivity activity, @NonNull WebView webView, long oid, int offset) {
        // Screen height must be known before updateScrollPosition derives anchorY from it.
        screenHeight = webView.getContext().getResources().getDisplayMetrics().heightPixels;
        CommentDetailPresenter.offset = offset;
        this.oid = oid;
        minOffset = ColumnUtils.dpToPx(webView.getContext(), 144);
        this.webView = webView;
        this.activity = activity;
        // Runs after activity is assigned, because setupComments builds the poster and input
        // manager with it.
        initDataHolder();
        setupComments(oid);
    }

    public static CommentDetailPresenter create(@NonNull FragmentActivity activity, @NonNull WebView webView, long oid, int offset) {
        return new CommentDetailPresenter(activity, webView, oid, offset);
    }

    private void initDataHolder() {
        requestState = new CommentViewModel.WatchDog();
    }

    /**
     * Also called again from bindComment, which replaces the context, poster and input manager
     * with new ones for the new oid.
     */
    private void setupComments(long oid) {
        commentContext = new CommentContext(oid, COMMENT_TYPE);
        commentPresenter = new CommentPoster(activity, commentContext);
        commentPresenter.setCallback(this);
        commentPresenter.onResume();

        CommentInputConfig inputConfig = new CommentInputConfig(true, false);
        inputPresenter = new CommentInputManager(activity, commentContext, inputConfig, commentPresenter);
        // On losing focus, the root id reset to 0 and the cleared text listener undo what
        // sendReply set up, so a reply target does not carry over to the next post.
        inputPresenter.setFocusListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (inputPresenter != null && commentPresenter != null) {
                    commentPresenter.setRootId(0);
                    inputPresenter.setTextListener(null);
                }
            }
        });
    }

    public void setAnchorY(int anchorY) {
        this.anchorY = anchorY;
    }

    /**
     * Toggles between reading position and comment area; h is content height in dp. Example:
     * density 3, screenHeight 1920, offset 200, h 2000 gives anchorY 6000-1920+200=4280. A saved
     * 500 dp (1500 px) stays under the cap 4280-1920=2360. minOffset is 432, so a currentOffset of
     * 3848 or more scrolls back to 1500, and anything lower is saved and jumps to 4280.
     */
    public void updateScrollPosition(@NonNull WebView webView, long cvid, int currentOffset, int h) {
        if (h > 0) {
            int y = ColumnUtils.dpToPx(webView.getContext(), h) - screenHeight + offset;
            if (y != anchorY) {
                anchorY = y;
                targetOffset = anchorY;
                // The position saved for this cvid is stored in dp and converted to px.
                int storePosition = ColumnPreference.getInstance(webView.getContext()).getPosition(String.valueOf(cvid));
                scrollOffset = ColumnUtils.dpToPx(webView.getContext(), storePosition);
                // Keeps the return position at least one screen above the anchor, so going back
                // never lands inside the comment area.
                if (scrollOffset >= anchorY - screenHeight) {
                    scrollOffset = anchorY - screenHeight;
                }
            }
        } else {
            // No height means no anchor, which the minOffset check below treats like a tiny one.
            anchorY = -1;
        }

        // With anchorY at -1 or within 144 dp, the page performs the jump to its comments itself.
        if (anchorY <= minOffset) {
            ColumnJsCall.sendJumpToComment(webView, null);
        } else {
            // Being within minOffset of the anchor, or past it, counts as already at the comments,
            // so this call returns to the reading position.
            if (currentOffset >= anchorY - minOffset) {
                //超过anchor后，应该是一直应该大于交前offset
                targetOffset = currentOffset < anchorY ? anchorY : currentOffset;
                scrollWebTo(webView, scrollOffset);
            } else {
                // The current spot becomes the return position for the next call, under the same
                // cap.
                scrollOffset = currentOffset;

                if (scrollOffset >= anchorY - screenHeight) {
                    scrollOffset = anchorY - screenHeight;
                }
                scrollWebTo(webView, targetOffset);
            }
        }
    }

    /**
     * Stores the comment and its text for the later onMenuItemClick. The menu is created once and
     * reused, so the listener from the first call stays attached.
     */
    public void showCommentMenu(View anchor, BiliComment comment, String text, long upperId, float x, float y, PopupMenu.OnMenuItemClickListener listener) {
        this.comment = comment;
        this.commentText = text;
        if (menu == null) {
            menu = new PopupMenu(anchor.getContext(), anchor);
            menu.inflate(ColumnResources.MenuRes2.comment_action);
            menu.setOnMenuItemClickListener(listener);
        }
        // Every item is hidden first, so visibility left over from the previous comment never
        // shows through.
        for (int i = 0; i < menu.getMenu().size(); i++) menu.getMenu().getItem(i).setVisible(false);
        if (BiliAccount.getInstance(anchor.getContext()).isLoggedIn()) {
            // The author of the comment gets delete; anyone else gets blacklist and report.
            if (BiliAccount.getInstance(anchor.getContext()).getMid() == comment.mMid) {
                menu.getMenu().findItem(ColumnResources.IdRes2.menu_delete).setVisible(true);
            } else {
                menu.getMenu().findItem(ColumnResources.IdRes2.menu_blacklist).setVisible(true);
                menu.getMenu().findItem(ColumnResources.IdRes2.menu_report).setVisible(true);
            }

            // When the logged-in user's account id equals upperId, pin and delete are shown as
            // well.
            if (isCurrentUser(anchor.getContext(), upperId)) {
                menu.getMenu().findItem(ColumnResources.IdRes2.menu_stick).setVisible(true);
                menu.getMenu().findItem(ColumnResources.IdRes2.menu_delete).setVisible(true);
            }

            if (comment.isBlocked()) {
                menu.getMenu().findItem(ColumnResources.IdRes2.menu_blacklist).setTitle(ColumnResources.StringRes2.blacklist_menu_del);
            } else {
                menu.getMenu().findItem(ColumnResources.IdRes2.menu_blacklist).setTitle(ColumnResources.StringRes2.blacklist_menu_add);
            }

            if (comment.isUpperTop()) {
                menu.getMenu().findItem(ColumnResources.IdRes2.menu_stick).setTitle(ColumnResources.StringRes2.action_unsticky);
            } else {
                menu.getMenu().findItem(ColumnResources.IdRes2.menu_stick).setTitle(ColumnResources.StringRes2.action_sticky);
            }
        } else {
            // A logged-out user still sees blacklist and report; choosing either reaches
            // checkLogin in onMenuItemClick, which opens the login screen.
            menu.getMenu().findItem(ColumnResources.IdRes2.menu_blacklist).setVisible(true);
            menu.getMenu().findItem(ColumnResources.IdRes2.menu_report).setVisible(true);
        }
        // The anchor must sit in a FrameLayout for this cast. Its margins move it to the touch
        // point, so the menu opens there.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) anchor.getLayoutParams();
        params.leftMargin = (int) x;
        params.topMargin = (int) y;
        anchor.setLayoutParams(params);
        // Posting lets the new layout params take effect before the menu attaches to the anchor.
        anchor.post(() -> menu.show());
    }

    /**
     * Returns true only when the guards pass and the item is one of the four ids. An empty
     * commentText or a missing comment makes every item go unhandled.
     */
    public boolean onMenuItemClick(Context context, MenuItem menuItem) {
        boolean handle = false;
        if (checkLogin(context) && webView != null && comment != null && !TextUtils.isEmpty(commentText)) {
            int itemId = menuItem.getItemId();
            if (itemId == ColumnResources.IdRes2.menu_report) {
                reportComment(context);
                handle = true;
            } else if (itemId == ColumnResources.IdRes2.menu_delete) {
                confirmDelete(context);
                handle = true;
            } else if (itemId == ColumnResources.IdRes2.menu_stick) {
                toggleStick(context);
                handle = true;
            } else if (itemId == ColumnResources.IdRes2.menu_blacklist) {
                // Blacklist on an already blocked comment is reported as handled but does nothing.
                if (!comment.isBlocked()) {
                    showBlacklistDialog(context);
                }
                handle = true;
            }
        }
        return handle;
    }

    /**
     * Like and dislike build a fresh view model per call from the comment's own oid and type.
     * active picks the like or hate command, and the outcome goes back to the page's named
     * callback together with active.
     */
    public void likeComment(@NonNull Context context, BiliComment comment, boolean active, String callback) {
        if (webView != null && comment != null && !TextUtils.isEmpty(callback)) {
            CommentItemViewModel model = new CommentItemViewModel(context, new CommentContext(comment.mOid, comment.mType), requestState, comment);
            Task task = null;
            if (active) {
                task = model.like.like.execute(null);
            } else {
                task = model.like.hate.execute(null);
            }
            if (task != null) {
                task.continueWith((task1) -> {
                    Exception exception = task1.getError();
                    if (exception == null) {
                        ColumnJsCall.sendLikeResult(webView, true, comment.mMid, comment.mRpId, active, callback);
                    } else {
                        ColumnJsCall.sendLikeResult(webView, false, comment.mMid, comment.mRpId, active, callback);
                        CommentErrorHandler.showError(context, exception, true);
                    }
                    return null;
                });
            }
        }
    }

    /**
     * Mirrors likeComment, but uses the unlike and unhate commands and reports through
     * sendStepOnResult.
     */
    public void dislikeComment(@NonNull Context context, BiliComment comment, boolean active, String callback) {
        if (webView != null && comment != null && !TextUtils.isEmpty(callback)) {
            CommentItemViewModel model = new CommentItemViewModel(context, new CommentContext(comment.mOid, comment.mType), requestState, comment);
            Task task = null;
            if (active) {
                task = model.like.unlike.execute(null);
            } else {
                task = model.like.unhate.execute(null);
            }
            if (task != null) {
                task.continueWith((task1) -> {
                    Exception exception = task1.getError();
                    if (exception == null) {
                        ColumnJsCall.sendStepOnResult(webView, true, comment.mMid, comment.mRpId, active, callback);
                    } else {
                        ColumnJsCall.sendStepOnResult(webView, false, comment.mMid, comment.mRpId, active, callback);
                        CommentErrorHandler.showError(context, exception, true);
                    }
                    return null;
                });
            }
        }
    }

    /**
     * Chooses untop or top from the comment's current pinned flag. The flag sent to the page is
     * read from the comment only when the task finishes.
     */
    private void toggleStick(@NonNull Context context) {
        if (hasComment()) {
            CommentItemViewModel model = new CommentItemViewModel(context, new CommentContext(comment.mOid, comment.mType), requestState, comment);
            Task task = null;
            if (comment.isUpperTop()) {
                task = model.like.untop.execute(null);
            } else {
                task = model.like.top.execute(null);
            }

            if (task != null) {
                task.continueWith((task1) -> {
                    Exception exception = task1.getError();
                    if (exception == null) {
                        ColumnJsCall.sendTopCommentResult(webView, true, comment.mMid, comment.mRpId, !comment.isUpperTop(), commentText);
                    } else {
                        ColumnJsCall.sendTopCommentResult(webView, false, comment.mMid, comment.mRpId, !comment.isUpperTop(), commentText);
                        CommentErrorHandler.showError(context, exception, true);
                    }
                    return null;
                });
            }
        }
    }


    /**
     * Reached only through the confirm dialog. On success, the deleted comment's reply count is
     * passed to ColumnDetailActivity before the page is told.
     */
    private void deleteComment(Context context) {
        if (hasComment()) {
            CommentItemViewModel model = new CommentItemViewModel(context, new CommentContext(comment.mOid, comment.mType), requestState, comment);
            Task task = model.like.delete.execute(null);

            if (task != null) {
                task.continueWith((task1) -> {
                    Exception exception = task1.getError();
                    if (exception == null) {
                        if (context instanceof ColumnDetailActivity) {
                            ((ColumnDetailActivity) context).onCommentDeleted(comment.mReplyCount);
                        }
                        ColumnJsCall.sendDeleteCommentResult(webView, true, comment.mMid, comment.mRpId, commentText);
                        ToastHelper.showShort(context, ColumnResources.StringRes2.delete_success);
                    } else {
                        ColumnJsCall.sendDeleteCommentResult(webView, false, comment.mMid, comment.mRpId, commentText);
                        CommentErrorHandler.showError(context, exception);
                    }
                    return null;
                });
            }
        }
    }

    private void confirmDelete(@NonNull Context context) {
        showConfirmDialog(context, ColumnResources.StringRes2.delete_confirm_msg, ColumnResources.StringRes2.column_sure, ColumnResources.StringRes2.cancel);
    }

    /**
     * The positive button always runs deleteComment, whatever strings are passed.
     */
    private void showConfirmDialog(@NonNull Context context, @StringRes int contentRes, @StringRes int positiveRes, @StringRes int negativeRes) {
        new AlertDialog.Builder(context).setMessage(contentRes).setPositiveButton(positiveRes, (dialog, which) -> deleteComment(context)).setNegativeButton(negativeRes, null).create().show();
    }

    /**
     * Touching outside does not close the dialog; only its two buttons close it, and confirm runs
     * blockUser.
     */
    private void showBlacklistDialog(@NonNull Context context) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(ColumnResources.StringRes2.blacklist_alert_dialog_title))
                .setMessage(ColumnResources.StringRes2.blacklist_alert_dialog_content)
                .setNegativeButton(ColumnResources.StringRes2.blacklist_alert_dialog_cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(ColumnResources.StringRes2.blacklist_alert_dialog_confirm, (dialog, which) -> {
                    blockUser(context);
                })
                .show()
                .setCanceledOnTouchOutside(false);
    }

    /**
     * Runs the view model's relation followCommand and reports the outcome through
     * sendBlacklistResult.
     */
    private void blockUser(Context context) {
        if (hasComment()) {
            CommentItemViewModel model = new CommentItemViewModel(context, new CommentContext(comment.mOid, comment.mType), requestState, comment);
            Task task = model.relation.followCommand.execute(null);
            if (task != null) {
                task.continueWith((task1) -> {
                    Exception exception = task1.getError();
                    if (exception == null) {
                        ColumnJsCall.sendBlacklistResult(webView, true, comment.mMid, comment.mRpId, commentText);
                        ToastHelper.showShort(context, ColumnResources.StringRes2.block_success);
                    } else {
                        ColumnJsCall.sendBlacklistResult(webView, false, comment.mMid, comment.mRpId, commentText);
                        CommentErrorHandler.showError(context, exception);
                    }
                    return null;
                });
            }
        }
    }

    /**
     * The report command runs without sending any result to the page.
     */
    private void reportComment(Context context) {
        if (hasComment()) {
            CommentItemViewModel model = new CommentItemViewModel(context, new CommentContext(comment.mOid, comment.mType), requestState, comment);
            model.like.report.execute(null);
        }
    }

    /**
     * Remembers the comment and flags pendingRefresh, so that scrollToComment can ask the page to
     * refresh this reply once the user returns.
     */
    public void openCommentDetail(@NonNull Activity context, @NonNull BiliComment biliComment) {
        comment = biliComment;
        pendingRefresh = true;
        ColumnRouter.openCommentDetail(context, biliComment.mType, biliComment.mOid, biliComment.mRpId);
    }

    /**
     * The reply target is set on this.activity, not the activity passed in. Setting the root id
     * and text callback makes the next post from the input a reply to replyId, until focus is
     * lost.
     */
    public void sendReply(FragmentActivity activity, int replyId, String url) {
        if (this.activity != null && commentPresenter != null && inputPresenter != null) {
            if (checkLogin(this.activity)) {
                CommentInputCallback inputCallback = new CommentInputCallback(url, replyId);
                commentPresenter.setRootId(replyId);
                inputPresenter.setTextListener(inputCallback);
                inputPresenter.setInputVisible(true);
            }
        }
    }

    /**
     * Page positions are in dp, so the px offset is converted before it is sent.
     */
    private void scrollWebTo(@NonNull WebView webView, int offset) {
        ColumnJsCall.sendJumpToPosition(webView, ColumnUtils.pxToDp(webView.getContext(), offset));
    }

    /**
     * False when there is no account info.
     */
    private boolean isCurrentUser(Context context, long target) {
        return BiliAccount.getInstance(context).getAccountInfo2() != null
                && BiliAccount.getInstance(context).getAccountInfo2().getMid() == target;
    }

    /**
     * When logged out, this opens the login screen as a side effect, so callers only need to
     * return.
     */
    public boolean checkLogin(Context context) {
        boolean logged = BiliAccount.getInstance(context).isLoggedIn();
        if (!logged) {
            ColumnRouter.openLogin(context, 100);
        }
        return logged;
    }

    @Override
    public void onCommentPosted(BiliComment comment, CommentPoster.PostRequest req) {
        if (inputPresenter != null) {
            inputPresenter.onCommentPosted(comment, req);
        }
        if (comment != null && comment.mOid == oid) {
            CommentApi.fetchCommentDetail(activity, commentContext, comment.mRpId, comment.mRpId, 1, 0, new ApiCallback<BiliCommentDetail>() {
                @Override
                public void onError(Throwable t) {
                    refreshComment(comment);
                }

                @Override
                public void onDataSuccess(@Nullable BiliCommentDetail data) {
                    if (data != null) {
                        BiliComment partner = data.root;
                        // The floor is copied only when the fetched root is this same comment.
                        if (partner != null && partner.mRpId == comment.mRpId) {
                            comment.mFloor = partner.mFloor;
                        }
                    }
                    refreshComment(comment);
                }
            });
        }
    }

    private void refreshComment(BiliComment comment) {
        // Does nothing after release (activity is null) or when the activity is not a
        // ColumnDetailActivity.
        if (comment.mOid == oid) {
            if (activity instanceof ColumnDetailActivity) {
                ((ColumnDetailActivity) activity).onReplyPosted(comment, webView);
            }
        }
    }

    public void dismissInput() {
        // Only hides the input when logged in; a logged-out call opens the login screen instead.
        if (inputPresenter != null && activity != null && checkLogin(activity)) {
            inputPresenter.setInputVisible(false);
        }
    }

    /**
     * pendingRefresh is cleared on every call, so each openCommentDetail causes at most one
     * refresh.
     */
    public void scrollToComment() {
        if (pendingRefresh) {
            if (hasComment()) {
                webView.postDelayed(() -> {
                    // Checked again after the 200 ms delay, because release may have run in
                    // between.
                    if (hasComment()) {
                        ColumnJsCall.sendRefreshReply(webView, comment.mRpId);
                    }
                }, 200);
            }
        }
        pendingRefresh = false;
    }

    private boolean hasComment() {
        return comment != null && webView != null && activity != null;
    }

    /**
     * Disables the shared watchdog and dismisses the input. It then drops the activity, WebView
     * and comment, so later calls guarded by hasComment do nothing.
     */
    public void release() {
        if (requestState != null) {
            requestState.enabled.set(false);
        }
        if (inputPresenter != null) {
            inputPresenter.dismissInput();
        }
        activity = null;
        webView = null;
        clearComment();
    }

    private void clearComment() {
        comment = null;
        commentText = null;
    }

    /**
     * Switches to another article. The static offset changes for every instance, the activity
     * refreshes its reply state, and a new poster and input manager are built for the new oid.
     */
    public void bindComment(long oid, int offset) {
        this.offset = offset;
        this.oid = oid;
        if (activity instanceof ColumnDetailActivity) {
            ((ColumnDetailActivity) activity).refreshReplyState();
        }
        setupComments(oid);
    }

    /**
     * Overrides the display-metrics height read in the constructor, for every instance.
     */
    public void setScreenHeight(int screenHeight) {
        CommentDetailPresenter.screenHeight = screenHeight;
    }
}
