/*
 * Inflates and binds the normal primary-reply row. It logs the action text of marked or pinned
 * replies, and it pairs each bind's show call on the VIP badge with a hide call when the holder is
 * unbound.
 */
package app.player;

import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.app.comm.comment2.CommentContext;

/**
 * Row holder for a primary reply. It binds a CommentItemViewModel into CommentItemBinding4 and
 * shows or hides the VIP badge through the helper.
 */
public class PrimaryReplyViewHolder extends BindingHolder<CommentItemBinding4, CommentItemViewModel> {

    private VisibilityAnimator helper = new VisibilityAnimator();

    public PrimaryReplyViewHolder(CommentItemBinding4 binding) {
        super(binding);
    }

    public static PrimaryReplyViewHolder create(ViewGroup parent) {
        // Passing false keeps the inflated row unattached, leaving it to the list to add the view.
        final CommentItemBinding4 binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), AppResources2.LayoutIds.bili_app_list_item_comment2_primary_reply_normal, parent, false);
        return new PrimaryReplyViewHolder(binding);
    }

    @Override
    public void bindData(CommentItemBinding4 binding, CommentItemViewModel itemViewModel) {
        CommentItemViewModel viewModel = itemViewModel;
        if (viewModel.isMarked.getValue() || viewModel.isPinnedReply.getValue()) {
            CommentContext commentContext = viewModel.getViewModel().getCommentContext();
            // The config may be null, in which case nothing is logged.
            if (commentContext.getConfig() != null) {
                commentContext.getConfig().log(String.valueOf(viewModel.actionText.getValue()));
            }
        }
        // All four texts are hidden before the new view model is set, so nothing from the
        // previously bound reply stays visible unless the binding shows it again.
        binding.actionText.setVisibility(View.GONE);
        binding.nameText.setVisibility(View.GONE);
        binding.subtitleText.setVisibility(View.GONE);
        binding.titleText.setVisibility(View.GONE);
        binding.setViewModel(viewModel.getViewModel());
        binding.setCommentItem(viewModel);
        helper.show(binding.vipBadge, viewModel);
        // Flushes bindings now rather than on the next frame, so the row has its data before it is
        // measured.
        binding.executePendingBindings();
    }

    @Override
    public void onViewModelUnbound() {
        CommentItemViewModel viewModel = getViewModel();
        // Hides the badge with the current view model before super runs its own unbind steps.
        helper.hide(getBinding().vipBadge, viewModel);
        super.onViewModelUnbound();
    }

}
