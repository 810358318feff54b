/*
 * Posts invalidateItemDecorations on a RecyclerView for later, so item offsets are recomputed
 * after the current layout pass.
 */
package com.bilibili.pegasus.widgets;

import android.support.v7.widget.RecyclerView;

/**
 * A {@link Runnable} that invalidates item decorations.
 *
 */
final class InvalidateDecorationsRunnable implements Runnable {
    private final RecyclerView recyclerView;

    private InvalidateDecorationsRunnable(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    static Runnable create(RecyclerView recyclerView) {
        return new InvalidateDecorationsRunnable(recyclerView);
    }

    @Override
    public void run() {
        recyclerView.invalidateItemDecorations();
    }
}
