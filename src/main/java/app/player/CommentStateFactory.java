/*
 * Static factory methods, one per comment state variant, each wrapping the given view model in
 * that variant. Nothing is cached; every call builds a new object bound to that view model.
 */
package app.player;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;

/**
 * A factory for creating CommentState objects.
 */
public final class CommentStateFactory {

  /**
   * The plain variant; every other variant changes only a few of its decisions.
   */
  public static CommentState createBaseState(CommentItemViewModel viewModel) {
    return new BaseCommentState(viewModel);
  }

  public static CommentState createHighlightedState(CommentItemViewModel viewModel) {
    return new HighlightedCommentState(viewModel);
  }

  public static CommentState createSimpleState(CommentItemViewModel viewModel) {
    return new SimpleCommentState(viewModel);
  }

  public static CommentState createModeratorState(CommentItemViewModel viewModel) {
    return new ModeratorCommentState(viewModel);
  }

  public static CommentState createReplyCountState(CommentItemViewModel viewModel) {
    return new ReplyCountCommentState(viewModel);
  }

  public static CommentState createConditionalState(CommentItemViewModel viewModel) {
    return new ConditionalCommentState(viewModel);
  }

  public static CommentState createMessageState(CommentItemViewModel viewModel) {
    return new MessageCommentState(viewModel);
  }
}
