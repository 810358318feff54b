package app.player;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.PrimaryFoldedViewModel;

/**
 * 过滤器:不显示任何视图
 */
public class NoOpCommentFilter implements CommentVisibilityPolicy {
  /**
   * Every check in this policy returns false, so no part of a comment item is shown.
   */
  @Override public boolean shouldShowHeader(CommentItemViewModel viewModel) {
    return false;
  }

  @Override public boolean shouldShowAvatar(CommentItemViewModel viewModel) {
    return false;
  }

  @Override public boolean shouldShowBadge(CommentItemViewModel viewModel) {
    return false;
  }

  @Override public boolean shouldShowTime(CommentItemViewModel viewModel) {
    return false;
  }

  @Override public boolean shouldShowFooter(CommentContext commentContext) {
    return false;
  }

  @Override public boolean shouldShowLike(CommentItemViewModel item) {
    return false;
  }

  @Override public boolean shouldShowFolded(PrimaryFoldedViewModel item) {
    return false;
  }

  @Override public boolean shouldShowTop(CommentItemViewModel item) {
    return false;
  }

  @Override public boolean shouldShowAction(CommentContext context) {
    return false;
  }

  @Override public boolean shouldShowReply(CommentContext commentContext) {
    return false;
  }

  @Override public boolean shouldShowCount(CommentItemViewModel viewModels) {
    return false;
  }

  /**
   * Folded and expanded are both false, so callers see a comment in neither state.
   */
  @Override public boolean isFolded() {
    return false;
  }

  @Override public boolean isExpanded() {
    return false;
  }
}
