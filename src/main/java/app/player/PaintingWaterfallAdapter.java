/*
 * Specializes the card adapter for the waterfall list. Item type 99 uses the painting card layout
 * and type 100 the footer layout. Only type 99 items are bound, through the inherited bindCard.
 * Any other type gets -1 from getLayoutRes.
 */
package app.player;

import android.content.Context;

import com.bilibili.bplus.painting.api.entity.PaintingListItem;

import java.util.List;

public class PaintingWaterfallAdapter extends PaintingCardAdapter {

    public PaintingWaterfallAdapter(Context context, List<PaintingListItem> data, int type, int pageType) {
        super(context, data, type, pageType);
    }

    @Override
    public int getLayoutRes(int type) {
        int layout = -1;
        switch (type) {
            case 99:
                layout = R2.LayoutRes2.item_painting_paint;
                break;
            case 100:
                layout = R2.LayoutRes2.item_painting_waterfull_footer;
                break;
        }
        return layout;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, int position, PaintingListItem item) {
        // Footer and unknown types fall through without binding.
        switch (item.getType()) {
            case 99:
                bindCard(holder, item);
                break;
        }
    }
}
