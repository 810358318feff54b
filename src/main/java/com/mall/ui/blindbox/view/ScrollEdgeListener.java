/*
 * Reports on every scroll event whether the list sits exactly at its top. An offset of 0 calls
 * onAtTop, and any other offset calls onLeftTop, so both callbacks repeat on each event rather
 * than only on transitions.
 */
package com.mall.ui.blindbox.view;

import android.support.v7.widget.RecyclerView;

public abstract class ScrollEdgeListener extends RecyclerView.OnScrollListener {

    public ScrollEdgeListener() {
        super();
    }

    @Override
    public void onScrolled(@android.support.annotation.NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (recyclerView.computeVerticalScrollOffset() == 0) {
            onAtTop();
        } else {
            onLeftTop();
        }
    }

    protected abstract void onAtTop();

    protected abstract void onLeftTop();
}
