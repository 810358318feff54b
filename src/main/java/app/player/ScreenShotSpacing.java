/*
 * Gives each item a right offset of spacing, and the first item a left one too, so neighbours are
 * spacing apart and both ends of the row get equal margins.
 */
package app.player;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class ScreenShotSpacing extends RecyclerView.ItemDecoration {

    int spacing;

    @Override
    public void getItemOffsets(Rect outRect, View view,
                                  RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);

        outRect.right = spacing;
        if (position == 0) {
            outRect.left = spacing;
        }
    }
}
