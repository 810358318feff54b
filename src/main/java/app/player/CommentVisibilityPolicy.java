/*
 * Callbacks that let a host intercept comment-list interactions, plus two state queries. The
 * interactions are hot replies, comments, users, dialogues, reply entries, blocking, reporting,
 * sharing, folded comments, folded replies and the delete log. Folded comments are handled per
 * context; folded replies are handled per folded view model.
 */
package app.player;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.PrimaryFoldedViewModel;

public interface CommentVisibilityPolicy {
    /**
     * Both state queries take no argument, unlike every handler below.
     */
    boolean isFolded();

    boolean isExpanded();

    /**
     * 返回 false 时由调用方继续执行默认逻辑
     */
    boolean handleHotsClick(CommentContext ctx);

    boolean onCommentClick(CommentItemViewModel ctx);

    boolean onUserClick(CommentItemViewModel ctx);

    boolean onDialogueClick(CommentItemViewModel it);

    boolean onReplyEntryClick(CommentItemViewModel it);

    boolean onBlockClick(CommentItemViewModel it);

    boolean onReportClick(CommentItemViewModel model);

    boolean interceptShare(CommentViewModel item);

    boolean onFoldedCommentsClick(CommentContext data);

    boolean onFoldedRepliesClick(PrimaryFoldedViewModel model);

    boolean onDeleteLogClick(CommentContext model);
}
