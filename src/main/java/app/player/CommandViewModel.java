/*
 * Reports a hot-replies click, then offers it to the visibility policy. When there is no policy,
 * or the policy declines, it runs the list view model's open-hots action instead.
 */
package app.player;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentListViewModel2;

public final class CommandViewModel extends CommentAction {
    private CommentListViewModel2 viewModel;
    private CommentVisibilityPolicy callback;
    public final GuardedMapper<Void, Void> sendCommand
            = new GuardedMapper<Void, Void>(new Mapper<Void, Void>() {
        @Override
        public Void map(Void aVoid) {
            ReplyInfoEyesReporter.reportHotReplyClick();
            // A policy that returns true consumes the click. This matches the contract documented
            // on handleHotsClick.
            if (callback == null || !callback.handleHotsClick(viewModel.getCommentContext())) {
                viewModel.openHotsAction.execute(aVoid);
            }
            return null;
        }
    });

    public CommandViewModel(CommentListViewModel2 viewModel, CommentVisibilityPolicy callback) {
        this.viewModel = viewModel;
        this.callback = callback;
    }
}
