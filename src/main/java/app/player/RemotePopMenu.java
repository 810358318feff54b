/*
 * Menu for a published video item whose click handler maps menu.type 0 to 4 onto edit, comments,
 * data page, collection select and delete. Each handled click first reports the menu name with
 * moduleType. Delete confirms through DialogUtils3.showDeleteDialog, sends the request and, on
 * success, passes source to deleteListener. Both listeners are read at click time, so they may be
 * set after build.
 */
package app.player;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.upper.activity.CommentListActivityV2;
import com.bilibili.upper.api.UpperCenterRequests;
import com.bilibili.upper.contribute.up.ui.ManuscriptEditActivity;

import tv.danmaku.android.log.BLog;

public class RemotePopMenu extends PopMenuBuilder {

    private DeleteListener deleteListener;
    private ItemUpdateListener selectListener;

    public void setOnDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setOnSelectListener(ItemUpdateListener selectListener) {
        this.selectListener = selectListener;
    }

    private RemotePopMenu(@NonNull Builder builder) {
        super(builder);
    }


    @Override
    void bindClickListener() {
        // Returns early when context or video is null, so neither the report nor the action
        // happens.
        clickListener = menu -> {
            if (context == null || video == null) {
                return;
            }
            UploadReporter.reportContributionMoreClick(menu.name, moduleType);
            switch (menu.type) {
                case 0: // edit
                    // Edit needs an Activity context, because the intent is started for a result
                    // with request code 1000 that the hosting activity receives.
                    Intent edit = new Intent(ManuscriptEditActivity.createIntent(context, video.aid));
                    edit.putExtra("FROM_WHERE", 5);
                    ((Activity) context).startActivityForResult(edit, 1000);
                    break;
                case 1: // comments
                    // UGC items open the studio archive; other items open the comment list for the
                    // aid.
                    if (isUgc) {
                        StudioNavigator.openStudioArchive(context, video.aid, video.title);
                    } else {
                        context.startActivity(CommentListActivityV2.createIntentForVideo(context, video.aid, video.title));
                    }

                    break;
                case 2: // data center
                    UploadReporter.reportDataClick(2);
                    String url = "https://member.video-portal.example/studio/gabriel/data-center/detail?aid=" + video.aid;
                    MainRouteLauncher.openUri(context, url);
                    break;
                case 3: // select collection
                    // The select listener is optional; the update event is posted on the bus
                    // either way, tagged with source.
                    if (selectListener != null) {
                        selectListener.onItemUpdate(video);
                    }
                    UpperEventBus.getInstance().post(new BusEvent.UpdatedEvent(video, source));
                    break;
                case 4: // delete
                    // The confirm button cancels the dialog before the request is sent. Failure
                    // shows a toast and logs the aid, and success is ignored when no delete
                    // listener is set.
                    DialogUtils3.showDeleteDialog(context, (dialog, which) -> {
                        dialog.cancel();
                        UpperCenterRequests.deleteManuscript(MainRouteLauncher.getAccessKey(), video.aid, new OkRetroGeneralCallback<GeneralResponse<Void>>() {
                            @Override
                            public void onSuccess(GeneralResponse<Void> response) {
                                if (deleteListener != null) {
                                    deleteListener.onDeleted(source);
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                ToastHelper.showShort(context, context.getString(R.string.upper_delete_failure));
                                BLog.e("PopMenuRemote", "delete failed: " + video.aid);
                            }
                        });
                    }, video);
                    break;
            }
        };
    }

    public static class Builder extends PopMenuBuilder.Builder {

        @Nullable
        @Override
        public PopMenuBuilder build() {
            return buildRemote();
        }

        @Nullable
        public RemotePopMenu buildRemote() {
            // The cast holds because RemotePopMenu.build returns itself or null, and null passes
            // through a cast, so buildRemote yields null when context or items are missing.
            return (RemotePopMenu) new RemotePopMenu(this).build();
        }

    }


}
