/*
 * HeaderAdapter2 wrapper that answers StickyHeaderDecoration's obtainRow by asking the inherited
 * adapter. It passes the position unchanged and returns false when that adapter is not a
 * HeaderAdapter.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.bilibili.lib.biliwallet.ui.widget.StickyHeaderDecoration;

public class WrappedSpanAdapter extends HeaderAdapter2 implements StickyHeaderDecoration.HeaderAdapter {
    public WrappedSpanAdapter(@NonNull RecyclerView.Adapter wrappedAdapter) {
        super(wrappedAdapter);
    }

    @Override
    public boolean obtainRow(int position) {
        return adapter instanceof StickyHeaderDecoration.HeaderAdapter && ((StickyHeaderDecoration.HeaderAdapter) adapter).obtainRow(position);
    }
}
