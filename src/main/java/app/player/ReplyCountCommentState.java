/*
 * Comment state that renders text without the pinned marker and turns off deletion, expansion and
 * the edited flag. All other answers, including reply count and like count tags, come from the
 * base state.
 */
package app.player;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.message.MessageRenderers;

public class ReplyCountCommentState extends BaseCommentState {

  public ReplyCountCommentState(CommentItemViewModel viewModel) {
    super(viewModel);
  }

  @Override
  public CharSequence getDisplayText() {
    return MessageRenderers.formatWithoutPinned(context, viewModel.getCommentContext(), viewModel.state);
  }

  @Override
  public boolean isDeletable() {
    return false;
  }

  @Override
  public boolean hasBeenEdited() {
    return false;
  }

  @Override
  public boolean isExpandable() {
    return false;
  }
}
