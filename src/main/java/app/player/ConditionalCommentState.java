/*
 * Comment state that renders text without the pinned marker and never reports edited, pinned,
 * top-label or bottom-label. Deletion is refused unless folding replies are enabled, in which case
 * the base rules decide.
 */
package app.player;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.message.MessageRenderers;

public class ConditionalCommentState extends BaseCommentState {

  public ConditionalCommentState(CommentItemViewModel viewModel) {
    super(viewModel);
  }

  @Override
  public CharSequence getDisplayText() {
    return MessageRenderers.formatWithoutPinned(context, viewModel.getCommentContext(), viewModel.state);
  }

  @Override
  public boolean isDeletable() {
    if (FoldingReplyConfig.isFoldingReplyEnabled()) {
      // The base rules still apply here, so op-top, non-VIP or non-root comments stay undeletable.
      return super.isDeletable();
    }
    return false;
  }

  @Override
  public boolean hasBeenEdited() {
    return false;
  }

  @Override
  public boolean isExpandable() {
    return super.isExpandable();
  }

  @Override
  public boolean isPinned() {
    return false;
  }

  @Override
  public boolean isTopLabel() {
    return false;
  }

  @Override
  public boolean isBottomLabel() {
    return false;
  }
}
