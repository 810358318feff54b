/*
 * Declares the callbacks a comment list reports through: refreshing and clearing, item count,
 * enabled and refreshing state, header and footer views, context checks, message text for a code,
 * and per-item visibility, expansion and change or removal notices for comment and folded view
 * models.
 */
package app.player;

import android.view.View;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.PrimaryFoldedViewModel;

public interface CommentCallbacks {
    void refresh();
    void clear();
    void setCount(int itemCount);
    void setEnabled(boolean enabled);
    void setRefreshing(boolean refreshing);
    boolean handleAction(CommentSubpage page);
    boolean isSameContext(CommentContext context);
    boolean onContextChanged(CommentContext context);
    CharSequence getMessage(int code);
    void addHeader(View headerView);
    void addFooter(View footerView);
    boolean isVisible(CommentItemViewModel viewModel);
    boolean isExpanded(CommentItemViewModel viewModel);
    boolean onItemChanged(CommentItemViewModel viewModel);
    boolean onFoldedChanged(PrimaryFoldedViewModel viewModel);
    void onItemRemoved(CommentItemViewModel viewModel);
}
