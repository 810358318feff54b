package app.player;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentConfigViewModel;

/** The header with the title and the sort label, shown while the config enables the entry. */
public final class RelatedPanelItem extends BoolGatedItem {
    public RelatedPanelItem(CommentConfigViewModel viewModel, CommentVisibilityPolicy policy) {
        super(new SortMenuItemViewModel(viewModel, policy), viewModel.entryVisible);
    }
}
