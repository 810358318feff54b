package app.player;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.upper.api.bean.VideoEditItem;
import com.bilibili.upper.contribute.up.ui.ManuscriptEditActivity;

/**
 * The menu of an upload task's row (a VideoEditItem): editing its manuscript, pausing, going on
 * with or retrying the upload, and deleting the task (after a confirm), which the delete listener
 * hears with the position that the menu was opened at.
 */
public class DialogMenuActions extends PopMenuBuilder {

    public static final int MENU_EDIT = 0;
    public static final int MENU_PAUSE = 1;
    public static final int MENU_RESUME = 2;
    public static final int MENU_RETRY = 3;
    public static final int MENU_DELETE = 4;

    @Nullable
    private DeleteListener deleteListener;

    private DialogMenuActions(@NonNull Builder builder) {
        super(builder);
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    void bindClickListener() {
        clickListener = menu -> {
            if (context == null || !(video instanceof VideoEditItem)) {
                return;
            }
            UploadReporter.reportContributionMoreClick(menu.name, moduleType);
            VideoEditItem item = (VideoEditItem) video;
            UploadTask task = UploadTaskManager.getInstance(context).getTaskById(item.taskId);
            switch (menu.type) {
                case MENU_EDIT:
                    Intent edit = new Intent(ManuscriptEditActivity.createIntent(context, item.aid));
                    edit.putExtra("FROM_WHERE", 5);
                    ((Activity) context).startActivityForResult(edit, 1000);
                    break;
                case MENU_PAUSE:
                    if (task != null) {
                        task.stop();
                    }
                    break;
                case MENU_RESUME:
                case MENU_RETRY:
                    if (task != null) {
                        task.start();
                    }
                    break;
                case MENU_DELETE:
                    DialogUtils3.showDeleteDialog(context, (dialog, which) -> {
                        dialog.cancel();
                        UploadTaskManager.getInstance(context).deleteTask(item.taskId);
                        if (deleteListener != null) {
                            deleteListener.onDeleted(source);
                        }
                    }, item);
                    break;
                default:
                    break;
            }
        };
    }

    public static class Builder extends PopMenuBuilder.Builder {

        @Nullable
        @Override
        public PopMenuBuilder build() {
            return new DialogMenuActions(this).build();
        }
    }
}
