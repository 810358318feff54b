/*
 * Comment state whose display text includes the author's info through formatWithName and which
 * never allows deletion; every other answer comes from the base state.
 */
package app.player;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.message.MessageRenderers;

public class HighlightedCommentState extends BaseCommentState {

  public HighlightedCommentState(CommentItemViewModel viewModel) {
    super(viewModel);
  }

  @Override
  public CharSequence getDisplayText() {
    return MessageRenderers.formatWithName(context, viewModel.getCommentContext(), viewModel.info, viewModel.state);
  }

  @Override
  public boolean isDeletable() {
    return false;
  }
}
