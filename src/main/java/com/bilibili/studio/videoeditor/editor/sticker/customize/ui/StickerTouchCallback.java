/*
 * Drag-only touch callback: swipe flags are 0 and onSwiped does nothing, while each move is passed
 * to StickerAdapter.onItemMoved with the two adapter positions.
 */
package com.bilibili.studio.videoeditor.editor.sticker.customize.ui;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import app.player.ItemTouchHelper;

public class StickerTouchCallback extends ItemTouchHelper.Callback {
    private StickerAdapter adapter;
    private final int dragFlags = 15;
    private final int swipeFlags = 0;

    public StickerTouchCallback(StickerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(15, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
        // Without an adapter the move is refused; otherwise the adapter's result, which is always
        // true, is returned.
        return this.adapter != null && this.adapter.onItemMoved(srcHolder.getAdapterPosition(), targetHolder.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
