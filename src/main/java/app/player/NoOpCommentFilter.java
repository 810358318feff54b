/*
 * Comment visibility policy whose every click, share and navigation hook returns false without
 * reading its argument, and whose isFolded and isExpanded queries also report false. It holds no
 * state, so one instance behaves the same for any caller.
 */
package app.player;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.PrimaryFoldedViewModel;

/**
 * 过滤器:不显示任何视图
 */
public class NoOpCommentFilter implements CommentVisibilityPolicy {
  /**
   * Each callback below ignores its argument and returns false.
   */
  @Override public boolean onBlockClick(CommentItemViewModel viewModel) {
    return false;
  }

  @Override public boolean onCommentClick(CommentItemViewModel viewModel) {
    return false;
  }

  @Override public boolean onReplyEntryClick(CommentItemViewModel viewModel) {
    return false;
  }

  @Override public boolean onReportClick(CommentItemViewModel viewModel) {
    return false;
  }

  @Override public boolean onFoldedCommentsClick(CommentContext commentContext) {
    return false;
  }

  @Override public boolean onDialogueClick(CommentItemViewModel item) {
    return false;
  }

  @Override public boolean onFoldedRepliesClick(PrimaryFoldedViewModel item) {
    return false;
  }

  @Override public boolean interceptShare(CommentViewModel item) {
    return false;
  }

  @Override public boolean handleHotsClick(CommentContext context) {
    return false;
  }

  @Override public boolean onDeleteLogClick(CommentContext commentContext) {
    return false;
  }

  @Override public boolean onUserClick(CommentItemViewModel viewModels) {
    return false;
  }

  /**
   * Both state queries report false regardless of any comment.
   */
  @Override public boolean isFolded() {
    return false;
  }

  @Override public boolean isExpanded() {
    return false;
  }
}
