package app.player;

import com.bilibili.app.comm.comment2.comments.viewmodel.ManuscriptViewModel;

/** The entry to the manuscript above a reply list, shown while it is visible. */
public final class ReplyTipItem extends BoolGatedItem {
    public ReplyTipItem(ManuscriptViewModel viewModel) {
        super(new ViewModelHolder2(viewModel), viewModel.visible);
    }
}
