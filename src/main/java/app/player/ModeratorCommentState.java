/*
 * Moderator view of a comment: reply depends only on the self flag, ignoring top, selected and
 * follow state, and the comment never expands. Deletion adds a folded-comment check before the
 * base rules.
 */
package app.player;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;

public final class ModeratorCommentState extends BaseCommentState {

  public ModeratorCommentState(CommentItemViewModel viewModel) {
    super(viewModel);
  }

  @Override public boolean canReply() {
    return !viewModel.info.isSelfFlag.get();
  }

  @Override public boolean isExpandable() {
    return false;
  }

  @Override public boolean isDeletable() {
    // folded comments are only deletable while folding replies are enabled
    if (viewModel.state.isFolded.get() && !FoldingReplyConfig.isFoldingReplyEnabled()) {
      return false;
    }
    return super.isDeletable();
  }
}
