/*
 * Comment state that renders text without the pinned marker and never allows deletion; every other
 * answer comes from the base state.
 */
package app.player;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.message.MessageRenderers;

public class SimpleCommentState extends BaseCommentState {

  public SimpleCommentState(CommentItemViewModel viewModel) {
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
}
