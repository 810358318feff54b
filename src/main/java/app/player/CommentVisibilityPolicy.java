package app.player;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.PrimaryFoldedViewModel;

/**
 * Callers may hold this as null; CommandViewModel checks for null before calling it.
 */
public interface CommentVisibilityPolicy {
    boolean isFolded();

    boolean isExpanded();

    boolean onLikeClick(CommentItemViewModel model);

    /**
     * 返回 false 时由调用方继续执行默认逻辑
     */
    boolean handleHotsClick(CommentContext ctx);

    boolean onItemClick(CommentItemViewModel ctx);

    boolean onItemLongClick(CommentItemViewModel ctx);

    boolean onUserClick(CommentItemViewModel ctx);

    boolean onDislikeClick(CommentItemViewModel m);

    boolean onRepliesClick(CommentItemViewModel it);

    boolean onMenuClick(CommentItemViewModel it);

    boolean handleReplyClick(CommentContext data);

    boolean handleFoldedClick(PrimaryFoldedViewModel model);

    boolean handleInputClick(CommentContext model);
}
