/*
 * Binds a primary comment row with an optional top card (stubTop) that a VisibilityAnimator
 * flashes while the comment is in its expanded state. bindData hides child views, logs marked or
 * pinned comments, sets content and models, then runs the animation. onViewModelUnbound hides the
 * card and collapses the model before the base class drops the model.
 */
package app.player;

import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.app.comm.comment2.CommentContext;

public class ExpandableCommentHolder extends BindingHolder<CommentItemBindingBase, CommentItemViewModel> {
    public ExpandableCommentHolder(CommentItemBindingBase binding) {
        super(binding);
    }
    private VisibilityAnimator animationHelper = new VisibilityAnimator();

    /**
     * Holders are recycled, so visibility left over from a previous comment is cleared first and
     * the layout bindings then set it for this one.
     */
    @Override
    public void bindData(CommentItemBindingBase binding, CommentItemViewModel comment) {
        // reset child state
        binding.cardLayout.setVisibility(View.GONE);

        binding.moreText.setVisibility(View.GONE);
        binding.timeText.setVisibility(View.GONE);

        binding.subtitleText.setVisibility(View.GONE);
        binding.titleText.setVisibility(View.GONE);

        // Before the footer stub is inflated its getRoot is null, so only an inflated footer is
        // hidden.
        if (binding.stubFooter.isInflated()) {
            binding.stubFooter.getRoot().setVisibility(View.GONE);
        }

        // For marked or pinned-reply comments, the action text is logged through the context's
        // config when a config exists; String.valueOf turns a null value into the text "null".
        if (comment.isMarked.getValue() || comment.isPinnedReply.getValue()) {
            CommentContext context = comment.getViewModel().getCommentContext();
            if (context.getConfig() != null) {
                context.getConfig().log(String.valueOf(comment.actionText.getValue()));
            }
        }

        binding.contentText.setContent(comment.timeText.getValue(), true, true);
        binding.setCommentViewModel(comment.getViewModel());
        binding.setCommentItem(comment);
        // show inflates the top stub only when the comment is expanded; otherwise it hides any
        // card left from an earlier bind.
        animationHelper.show(binding.stubTop, comment);
        // Applies pending binding expressions now rather than on the next frame, so the row holds
        // its new content before it is measured.
        binding.executePendingBindings();
    }

    @Override
    public void onViewModelUnbound() {
        // Read before super, because super clears the model.
        CommentItemViewModel commentData = getViewModel();
        animationHelper.hide(getBinding().stubTop, commentData);
        super.onViewModelUnbound();
    }

    public static ExpandableCommentHolder create(ViewGroup parent) {
        CommentItemBindingBase item = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.bili_app_list_item_comment2_primary_comment_expandable_with_follow, parent, false);
        return new ExpandableCommentHolder(item);
    }
}
