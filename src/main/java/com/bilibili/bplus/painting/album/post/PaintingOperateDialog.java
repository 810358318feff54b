/*
 * Shows a bottom sheet with share, delete and cancel actions for one painting and passes the
 * chosen action to an OnOperateListener. Any tap closes the sheet. Share calls the listener at
 * once, while delete first opens a confirmation alert and only its positive button calls onDelete.
 * The listener is set after construction through setOnOperateListener and may be absent, so every
 * call to it is null-checked.
 */
package com.bilibili.bplus.painting.album.post;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;

import app.player.AppResources3;

import com.bilibili.bplus.painting.api.entity.PaintingItem;

public class PaintingOperateDialog extends BottomSheetDialog implements View.OnClickListener {

    private PaintingItem paintingItem;
    /**
     * The activity passed to the constructor. It is kept so the delete confirmation can still be
     * built after this sheet has been dismissed.
     */
    private Context context;
    private OnOperateListener listener;

    public PaintingOperateDialog(@NonNull FragmentActivity activity, PaintingItem paintingItem) {
        super(activity);
        this.context = activity;
        this.paintingItem = paintingItem;
        setContentView(AppResources3.layout.dialog_painting_item_op);
        findViewById(AppResources3.id.cancel).setOnClickListener(this);
        findViewById(AppResources3.id.share).setOnClickListener(this);
        findViewById(AppResources3.id.delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before dispatch closes the sheet for all three buttons, including cancel,
        // which needs no other handling.
        dismiss();
        if (v.getId() == AppResources3.id.share) {
            if (listener != null) {
                listener.onShare();
            }
        } else if (v.getId() == AppResources3.id.delete) {
            showDeleteConfirm(context);
        }
    }

    /**
     * Cancel, back or a tap outside (setCancelable(true)) closes the alert without calling the
     * listener, so onDelete runs only when OK is pressed.
     */
    private void showDeleteConfirm(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(AppResources3.string.delete_painting_confirm)
                .setPositiveButton(AppResources3.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDelete();
                        }
                    }
                })
                .setNegativeButton(AppResources3.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(true).create().show();
    }

    public interface OnOperateListener {
        void onShare();

        void onDelete();
    }

    public void setOnOperateListener(OnOperateListener listener) {
        this.listener = listener;
    }
}
