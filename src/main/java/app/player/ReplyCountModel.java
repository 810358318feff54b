/*
 * Exposes two lazily computed values for a comment: its formatted reply-count text and whether it
 * has replies that may be shown. Each value is computed on first use from the comment's state.
 * Callbacks on replyCount and hasReply keep it current afterwards. Subscription happens in the
 * constructor before the lazy init callbacks are installed.
 */
package app.player;

import android.content.Context;
import android.databinding.Observable;
import android.databinding.ObservableBoolean;

import com.bilibili.app.comm.comment2.basemvvm.observable.LazyObservableBoolean;
import com.bilibili.app.comm.comment2.basemvvm.observable.LazyObservableField;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;

import tv.danmaku.bili.utils.CountFormatter;

public final class ReplyCountModel extends CommentAction {
    public final LazyObservableField<CharSequence> replyCountText = new LazyObservableField<>();
    public final LazyObservableBoolean hasReplies = new LazyObservableBoolean();
    private Context context;
    private CommentItemViewModel commentViewModel;

    public ReplyCountModel(CommentItemViewModel commentViewModel) {
        this.context = commentViewModel.getContext();
        this.commentViewModel = commentViewModel;
        subscribe();
        initLazyValues();
    }

    private void subscribe() {
        commentViewModel.state.replyCount.addOnPropertyChangedCallback(replyCountCallback);
        commentViewModel.state.hasReply.addOnPropertyChangedCallback(hasRepliesCallback);
    }

    private void initLazyValues() {
        replyCountText.setInitCallback(() -> buildText());
        // A comment counts as having replies only when its context is replyable.
        // hasRepliesCallback applies the same rule on later changes.
        hasReplies.setInitCallback(() -> commentViewModel.state.hasReply.get()
                && commentViewModel.getCommentContext().isReplyable());
    }

    private void refreshText() {
        replyCountText.set(buildText());
    }

    private CharSequence buildText() {
        // The count goes through CountFormatter2 with "0" as its second argument, then into a
        // string resource.
        return context.getString(R.string.reply_count_in_primary_comment,
                CountFormatter2.formatCount(commentViewModel.state.replyCount.get(), "0"));
    }

    private Observable.OnPropertyChangedCallback hasRepliesCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            // The changed observable is the hasReply flag registered in subscribe.
            boolean reply = ((ObservableBoolean) observable).get();
            hasReplies.set(reply && commentViewModel.getCommentContext().isReplyable());
        }
    };

    private Observable.OnPropertyChangedCallback replyCountCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            refreshText();
        }
    };
}
