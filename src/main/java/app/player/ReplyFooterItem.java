package app.player;

import com.bilibili.app.comm.comment2.comments.viewmodel.NoticeViewModel;

/** The notice above a comment list, shown while the notice is visible. */
public final class ReplyFooterItem extends BoolGatedItem {
    public ReplyFooterItem(NoticeViewModel viewModel) {
        super(new ViewModelHolder(viewModel), viewModel.visible);
    }
}
