/*
 * Extends the follow comment row with an inline list of secondary replies. The extraHolder2 stub
 * is inflated lazily on the first bind. Its inflate listener binds the inflated view, creates a
 * SecondaryReplyAdapter on the list, and sets the list parent's bottom padding. Each later bind
 * only updates the replies binding and the adapter's data source.
 */
package app.player;

import android.databinding.DataBindingUtil;
import android.databinding.ViewStubProxy;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bilibili.app.comm.comment2.comments.view.SecondaryReplyAdapter;
import com.bilibili.app.comm.comment2.widget.FakeRecyclerView;

public class FollowCommentWithRepliesHolder extends FollowCommentHolder {
    private FakeRecyclerView repliesView;
    private SecondaryReplyAdapter repliesAdapter;

    public FollowCommentWithRepliesHolder(CommentReplyBinding binding) {
        super(binding);
        // The listener runs when the stub is inflated inside bindData, so repliesBinding,
        // repliesView and repliesAdapter exist only after the first bind.
        binding.extraHolder2.setOnInflateListener((vs, vi) -> {
            repliesBinding = DataBindingUtil.bind(vi);
            // bindViewModel stores the model before calling bindData, so getViewModel already
            // returns the model being bound here.
            repliesBinding.setComment(getViewModel());
            repliesView = repliesBinding.recyclerView;
            repliesAdapter = new SecondaryReplyAdapter(repliesView);
            repliesView.setAdapter(repliesAdapter);
            adjustPadding(repliesView);
        });
    }

    private FakeRecyclerBinding repliesBinding;
    private void adjustPadding(ViewGroup holder) {
        if (holder.getParent() instanceof ConstraintLayout) {
            ConstraintLayout parent = (ConstraintLayout) holder.getParent();
            // Only the bottom padding changes, to 16 dp converted to pixels, and only when the
            // list sits directly in a ConstraintLayout.
            parent.setPadding(parent.getPaddingLeft(), parent.getPaddingTop(),
                    parent.getPaddingRight(), DisplayUtils.dpToPx(holder.getContext(), 16f));
        }
    }

    @Override
    public void bindData(CommentReplyBinding binding, CommentItemViewModel comment) {
        super.bindData(binding, comment);
        ViewStubProxy extraHolder2 = binding.extraHolder2;
        // Inflation happens once per holder; afterwards the stub reports itself inflated and the
        // same list is reused.
        if (!extraHolder2.isInflated()) {
            extraHolder2.getViewStub().inflate();
        }
        // Set on every bind because the inflate listener ran only for the first model.
        repliesBinding.setComment(comment);
        repliesAdapter.setDataSource(comment.getActions());
    }

    public static FollowCommentWithRepliesHolder createWithReplies(ViewGroup parent) {
        CommentReplyBinding item = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.bili_app_list_item_comment2_primary_comment_with_follow, parent, false);
        return new FollowCommentWithRepliesHolder(item);
    }
}
