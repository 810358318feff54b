/*
 * Extends the standard comment row with an inline list of secondary replies held in the
 * extraHolder stub. The first bind inflates the stub. Its inflate listener then binds the view,
 * attaches a SecondaryReplyAdapter, and gives the list's ConstraintLayout parent a 16 dp bottom
 * padding. Every bind then updates the replies binding and the adapter's data source, and keeps
 * extraHolder2 hidden.
 */
package app.player;

import android.databinding.DataBindingUtil;
import android.databinding.ViewStubProxy;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.app.comm.comment2.comments.view.SecondaryReplyAdapter;
import com.bilibili.app.comm.comment2.widget.FakeRecyclerView;

public final class NormalCommentWithRepliesHolder extends NormalCommentHolder {
    private FakeRecyclerView repliesView;
    private SecondaryReplyAdapter repliesAdapter;

    public NormalCommentWithRepliesHolder(CommentItemBinding binding) {
        super(binding);

        // Runs during the first bindData, when the stub is inflated, so the replies fields are
        // null until the first bind.
        binding.extraHolder.setOnInflateListener((vs, vi) -> {
            repliesBinding = DataBindingUtil.bind(vi);
            // bindViewModel has already stored the new model when bindData inflates the stub, so
            // getViewModel returns it here.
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
            // Only the bottom padding is replaced, with 16 dp in pixels; the other three sides
            // keep their current values.
            parent.setPadding(parent.getPaddingLeft(), parent.getPaddingTop(),
                    parent.getPaddingRight(), DisplayUtils.dpToPx(holder.getContext(), 16f));
        }
    }

    public static NormalCommentWithRepliesHolder createWithReplies(ViewGroup parent) {
        CommentItemBinding item = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.bili_app_list_item_comment2_primary_comment_normal, parent, false);
        return new NormalCommentWithRepliesHolder(item);
    }

    @Override
    public void bindData(CommentItemBinding binding, CommentItemViewModel comment) {
        super.bindData(binding, comment);
        ViewStubProxy extraHolder = binding.extraHolder;
        // Inflates once per holder; on rebinds the stub is already inflated and the existing list
        // is reused.
        if (!extraHolder.isInflated()) {
            extraHolder.getViewStub().inflate();
        }
        // Hidden again after super, so this layout's extraHolder2 stays out of view while the
        // replies list uses extraHolder.
        if (binding.extraHolder2.isInflated()) {
            binding.extraHolder2.getRoot().setVisibility(View.GONE);
        }
        // Refreshed on every bind, because the inflate listener only set the first model.
        repliesBinding.setComment(comment);
        repliesAdapter.setDataSource(comment.getActions());
    }

}
