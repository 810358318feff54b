/*
 * Wraps a manuscript view model in a CommentAction subtype; the getter returns the instance given
 * to the constructor.
 */
package app.player;

import com.bilibili.app.comm.comment2.comments.viewmodel.ManuscriptViewModel;

public class ViewModelHolder2 extends CommentAction {
    private ManuscriptViewModel viewModel;

    public ViewModelHolder2(ManuscriptViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public ManuscriptViewModel getViewModel() {
        return viewModel;
    }
}
