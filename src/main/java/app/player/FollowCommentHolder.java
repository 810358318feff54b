/*
 * Binds a primary comment row in its follow layout, with an optional card in the extraHolder stub
 * that a VisibilityAnimator flashes while the comment is expanded. bindData hides recycled child
 * views, logs marked or pinned comments, binds the models, animates, then flushes the bindings.
 * onViewModelUnbound hides the card first.
 */
package app.player;

import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.app.comm.comment2.CommentContext;

public class FollowCommentHolder extends BindingHolder<CommentReplyBinding, CommentItemViewModel> {
    private VisibilityAnimator animationHelper = new VisibilityAnimator();

    public FollowCommentHolder(CommentReplyBinding binding) {
        super(binding);
    }
    /**
     * Recycled holders keep the previous comment's visibility, so the row and its parts are hidden
     * first and the layout bindings then set them for this comment.
     */
    @Override
    public void bindData(CommentReplyBinding binding, CommentItemViewModel comment) {

        // reset child state
        binding.rootLayout.setVisibility(View.GONE);

        binding.tagView.setVisibility(View.GONE);
        binding.replyCountView.setVisibility(View.GONE);

        binding.subtitleView.setVisibility(View.GONE);
        binding.titleView.setVisibility(View.GONE);

        // extraHolder3's getRoot is null until the stub is inflated, so only an inflated view is
        // hidden.
        if (binding.extraHolder3.isInflated()) {
            binding.extraHolder3.getRoot().setVisibility(View.GONE);
        }

        // Marked or pinned-reply comments log their action text through the context's config when
        // a config exists; a null text is logged as "null".
        if (comment.isMarked.getValue() || comment.isPinnedReply.getValue()) {
            CommentContext context = comment.getViewModel().getCommentContext();
            if (context.getConfig() != null) {
                context.getConfig().log(String.valueOf(comment.actionText.getValue()));
            }
        }

        binding.setViewModel(comment.getViewModel());
        binding.setComment(comment);
        // The card stub is inflated and faded in only when the comment is expanded; otherwise any
        // earlier card is hidden.
        animationHelper.show(binding.extraHolder, comment);
        // Forces the bindings to apply now, so the reused row shows this comment immediately
        // instead of on the next frame.
        binding.executePendingBindings();
    }

    @Override
    public void onViewModelUnbound() {
        // Captured before super, because super sets the model to null.
        CommentItemViewModel commentData = getViewModel();
        animationHelper.hide(getBinding().extraHolder, commentData);
        super.onViewModelUnbound();
    }

    public static FollowCommentHolder create(ViewGroup parent) {
        CommentReplyBinding item = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.bili_app_list_item_comment2_primary_comment_with_follow, parent, false);
        return new FollowCommentHolder(item);
    }
}
