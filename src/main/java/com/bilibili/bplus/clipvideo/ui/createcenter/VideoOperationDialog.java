package com.bilibili.bplus.clipvideo.ui.createcenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.bilibili.bplus.clipvideo.core.api.entity.ClipUser;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideo;

import app.player.AppResources7;

/**
 * The operation sheet of a published submission: delete, once confirmed, hands the clip's id on
 * to the listener (the draft sheet's rows, with the clip's own confirmation).
 */
public class VideoOperationDialog extends DraftOperationDialog {
    private VideoDeleteListener listener;

    public VideoOperationDialog(final Activity activity, final ClipVideo video, ClipUser user) {
        super(activity, 0);
        super.setListener(new DraftOperationListener() {
            @Override
            public void onOperationSelected(int position) {
                new AlertDialog.Builder(activity)
                        .setMessage(AppResources7.StringIds.delete_confirm)
                        .setNegativeButton(AppResources7.StringIds.title_think_more, null)
                        .setPositiveButton(AppResources7.StringIds.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onDeleteConfirmed(video.mId);
                                }
                            }
                        })
                        .show();
            }
        });
    }

    public void setListener(VideoDeleteListener listener) {
        this.listener = listener;
    }

    public interface VideoDeleteListener {
        void onDeleteConfirmed(long videoId);
    }
}
