/*
 * Comment state that uses the same full formatter as the base for its text but is never expandable
 * and never reports the comment as edited.
 */
package app.player;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.message.MessageRenderers;

public class MessageCommentState extends BaseCommentState {

  public MessageCommentState(CommentItemViewModel viewModel) {
    super(viewModel);
  }

  @Override
  public CharSequence getDisplayText() {
    return MessageRenderers.formatAll(context, viewModel.getCommentContext(), viewModel.state);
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
