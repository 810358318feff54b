package app.player;

import com.bilibili.app.comm.comment2.comments.viewmodel.PrimaryFoldedViewModel;

/** The entry to the folded comments or replies, shown while some are folded. */
public final class PrimaryFoldedItem extends BoolGatedItem {
    public PrimaryFoldedItem(PrimaryFoldedViewModel viewModel, CommentVisibilityPolicy policy) {
        super(new PrimaryFoldedItemViewModel(viewModel, policy), viewModel.folded);
    }
}
