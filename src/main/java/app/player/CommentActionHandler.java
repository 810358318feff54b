/*
 * Builds the like, dislike, share and stick handlers for one comment row, each exposed as a
 * GuardedMapper wrapping a private Mapper. The handlers share state taken from the item at
 * construction: its context, its like view model (itemViewModel) and the visibility policy. Like,
 * dislike and stick run a command that returns a bolts Task, then on completion either post an
 * "event_action" event on CommentEventBus or pass the error to CommentErrorHandler. Share asks the
 * policy before starting the default share flow.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;

import bolts.Task;

import com.bilibili.app.comm.comment2.attachment.CommentShareHelper;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentActionViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentEventBus;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;

public final class CommentActionHandler extends CommentAction {

    public final GuardedMapper<Void, Void> likeAction;
    public final GuardedMapper<Void, Void> dislikeAction;
    public final GuardedMapper<Void, Void> shareAction;
    public final GuardedMapper<Void, Void> stickAction;

    private CommentActionViewModel itemViewModel;
    private CommentVisibilityPolicy filter;
    private Context context;
    private CommentItemViewModel item;

    public CommentActionHandler(CommentItemViewModel item, CommentVisibilityPolicy policy) {
        likeAction = new GuardedMapper<>(new LikeAction());
        dislikeAction = new GuardedMapper<>(new DislikeAction());
        shareAction = new GuardedMapper<>(new ShareAction());
        stickAction = new GuardedMapper<>(new StickAction());

        this.context = item.getContext();
        this.item = item;
        // itemViewModel is the item's like field; every toggle command, the login check and the
        // event context come from it, not from item.
        this.itemViewModel = item.like;
        this.filter = policy;
    }

    private class LikeAction implements Mapper<Void, Void> {

        @Override
        public Void map(Void input) {
            // The click is reported before the login check, so it is counted even when a
            // logged-out user taps and nothing else happens.
            ReplyInfoEyesReporter.reportCardClick("7");
            if (itemViewModel.getWatchDog().tracker.isLoggedIn(context)) {
                Task<Boolean> task = itemViewModel.toggleLike.apply(input);
                // A null task means no request was started; the handler then returns without any
                // callbacks.
                if (task != null) {
                    task.continueWith(data -> {
                        Exception error = data.getError();
                        if (error == null) {
                            CommentEventBus.getInstance().onEvent(itemViewModel.getCommentContext(), "event_action", itemViewModel);
                        } else {
                            // Passing true silences IOExceptions, so a failed like over a bad
                            // connection shows no toast; other errors still do.
                            CommentErrorHandler.showError(context, error, true);
                        }
                        return null;
                    });
                }
            }
            return null;
        }
    }

    private class DislikeAction implements Mapper<Void, Void> {

        @Override
        public Void map(Void input) {
            // Same flow as LikeAction, but it runs toggleHate and reports a different click label.
            ReplyInfoEyesReporter.reportCardClick("8");
            if (itemViewModel.getWatchDog().tracker.isLoggedIn(context)) {
                Task<Boolean> task = itemViewModel.toggleHate.apply(input);
                if (task != null) {
                    task.continueWith(data -> {
                        Exception error = data.getError();
                        if (error == null) {
                            CommentEventBus.getInstance().onEvent(itemViewModel.getCommentContext(), "event_action", itemViewModel);
                        } else {
                            CommentErrorHandler.showError(context, error, true);
                        }
                        return null;
                    });
                }
            }
            return null;
        }
    }

    private class ShareAction implements Mapper<Void, Void> {

        @Override
        public Void map(Void input) {
            ReplyInfoEyesReporter.reportCardClick("9");
            // A policy may take over sharing; otherwise the default share flow runs.
            if (filter == null || !filter.interceptShare(item)) {
                CommentShareHelper.shareComment(context, itemViewModel.getCommentContext(), item, new CommentShareHelper.EmptyShareCallback() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        ToastHelper.showLong(context, AppResources2.StringResources.comment2_tip_share_success);
                    }

                    @Override
                    public void onFailure(String msg) {
                        super.onFailure(msg);
                        // An empty or null failure message falls back to the generic share-failed
                        // string, so a toast is always shown on failure.
                        if (TextUtils.isEmpty(msg)) {
                            msg = context.getString(AppResources2.StringResources.comment2_tip_share_fail);
                        }
                        ToastHelper.showLong(context, msg);
                    }
                });
            }
            return null;
        }
    }

    private class StickAction implements Mapper<Void, Void> {

        @Override
        public Void map(Void input) {
            // Sticking is skipped when the policy is folded; unlike like and dislike there is no
            // login check or click report here.
            if (filter == null || !filter.isFolded()) {
                Task<Boolean> task = itemViewModel.toggleTop.apply(input);
                if (task != null) {
                    task.continueWith(data -> {
                        Exception error = data.getError();
                        if (error == null) {
                            Boolean isStick = data.getResult();
                            // The result is a Boolean that may be null; only an explicit true
                            // shows the toast. For example, a toggle returning false posts only
                            // the event.
                            if (isStick != null && isStick) {
                                ToastHelper.showShort(context, AppResources2.StringResources.stick_success_msg);
                            }
                            CommentEventBus.getInstance().onEvent(itemViewModel.getCommentContext(), "event_action", itemViewModel);
                        } else {
                            // Without the ignoreNetwork flag, a network failure here does show the
                            // network-error toast.
                            CommentErrorHandler.showError(context, error);
                        }
                        return null;
                    });
                }
            }
            return null;
        }
    }
}
