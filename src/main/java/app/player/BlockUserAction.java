/*
 * Asks the user to confirm, then blocks them through the follow view model's followCommand.
 * Invoking confirmAction opens an AlertDialog, and only its positive button calls blockUser.
 * blockUser runs the command and, once the bolts Task finishes, either shows a success toast and
 * posts an "event_relation" event or passes the error to CommentErrorHandler.
 */
package app.player;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

import bolts.Task;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentEventBus;
import com.bilibili.app.comm.comment2.comments.viewmodel.FollowViewModel;

public final class BlockUserAction extends CommentAction {

    public final GuardedMapper<Void, Void> confirmAction;

    private Context context;
    private FollowViewModel viewModel;

    public BlockUserAction(FollowViewModel viewModel) {
        // The lambda reads context only when it runs, so assigning context after this line still
        // works; it always returns null.
        confirmAction = new GuardedMapper<>(input -> {
            showConfirmDialog(AppResources2.StringResources.block_confirm_msg,
                    AppResources2.StringResources.br_confirm,
                    AppResources2.StringResources.br_cancel,
                    () -> blockUser());
            return null;
        });
        this.context = viewModel.getContext();
        this.viewModel = viewModel;
    }

    private void blockUser() {
        Task<Boolean> task = viewModel.followCommand.apply(null);
        // A null task means the command started nothing, so no toast or event follows.
        if (task != null) {
            task.continueWith(data -> {
                Exception error = data.getError();
                if (error == null) {
                    ToastHelper.showShort(context, AppResources2.StringResources.block_success);
                    CommentEventBus.getInstance().onEvent(viewModel.getCommentContext(), "event_relation", viewModel);
                } else {
                    CommentErrorHandler.showError(context, error);
                }
                return null;
            });
        }
    }

    private void showConfirmDialog(@StringRes int msgId,
                                   @StringRes int btnId,
                                   @StringRes int cancleId,
                                   Runnable action) {
        new AlertDialog.Builder(context)
                .setMessage(msgId)
                .setPositiveButton(btnId, (dialog, which) -> action.run())
                .setNegativeButton(cancleId, null)
                .create().show();
    }
}
