/*
 * Binds a standard primary comment row, with an optional card in the moreView stub that a
 * VisibilityAnimator flashes while the comment is expanded. bindData hides recycled child views,
 * logs marked or pinned comments, binds the models, then animates. onViewModelUnbound hides the
 * card before the base class drops the model.
 */
package app.player;

import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.app.comm.comment2.CommentContext;

public class NormalCommentHolder extends BindingHolder<CommentItemBinding, CommentItemViewModel> {
    public NormalCommentHolder(CommentItemBinding binding) {
        super(binding);
    }
    private VisibilityAnimator animationHelper = new VisibilityAnimator();

    /**
     * Recycled holders keep the last comment's visibility, so the row and its parts are hidden
     * first and the layout bindings then set them again.
     */
    @Override
    public void bindData(CommentItemBinding binding, CommentItemViewModel comment) {

        // reset child state
        binding.rootLayout.setVisibility(View.GONE);

        binding.tagView.setVisibility(View.GONE);
        binding.replyCountView.setVisibility(View.GONE);

        binding.subtitleView.setVisibility(View.GONE);
        binding.titleView.setVisibility(View.GONE);

        // extraHolder2 has no root until inflated, so only an inflated view is hidden.
        if (binding.extraHolder2.isInflated()) {
            binding.extraHolder2.getRoot().setVisibility(View.GONE);
        }

        // Marked or pinned-reply comments log their action text through the context's config when
        // one exists; a null text is logged as "null".
        if (comment.isMarked.getValue() || comment.isPinnedReply.getValue()) {
            CommentContext context = comment.getViewModel().getCommentContext();
            if (context.getConfig() != null) {
                context.getConfig().log(String.valueOf(comment.actionText.getValue()));
            }
        }

        binding.setViewModel(comment.getViewModel());
        binding.setComment(comment);
        // The moreView stub is inflated and faded in only for an expanded comment; otherwise any
        // leftover card is hidden.
        animationHelper.show(binding.moreView, comment);
    }


    @Override
    public void onViewModelUnbound() {
        // Taken before super, which clears the model.
        CommentItemViewModel commentData = getViewModel();
        animationHelper.hide(getBinding().moreView, commentData);
        super.onViewModelUnbound();
    }

    public static NormalCommentHolder create(ViewGroup parent) {
        CommentItemBinding item = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.bili_app_list_item_comment2_primary_comment_normal, parent, false);
        return new NormalCommentHolder(item);
    }
}
