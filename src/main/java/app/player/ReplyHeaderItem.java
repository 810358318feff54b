package app.player;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentListViewModel2;

/** The entry to all hot comments, shown while the list has more hot comments than it holds. */
public final class ReplyHeaderItem extends BoolGatedItem {
    public ReplyHeaderItem(CommentListViewModel2 viewModel, CommentVisibilityPolicy policy) {
        super(new CommandViewModel(viewModel, policy), viewModel.hasMoreHots);
    }
}
