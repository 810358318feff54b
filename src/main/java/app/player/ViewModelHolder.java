/*
 * Wraps a notice view model in a CommentAction subtype; the getter returns the instance given to
 * the constructor.
 */
package app.player;

import com.bilibili.app.comm.comment2.comments.viewmodel.NoticeViewModel;

public final class ViewModelHolder extends CommentAction {
    private NoticeViewModel viewModel;

    public ViewModelHolder(NoticeViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public NoticeViewModel getViewModel() {
        return viewModel;
    }
}
