/*
 * Item decoration for LinearLayoutManager lists. In vertical lists, getItemOffsets reserves
 * dividerHeight above every item and below the last one, and onDraw paints a strip between
 * neighbouring visible children. A divider drawable exists only when the three-argument
 * constructor gets a non-zero color, so the two-argument form reserves space but draws nothing.
 */
package app.player;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    protected Drawable divider;
    private int leftPadding;
    private int dividerHeight;

    public DividerItemDecoration(int leftPadding, int dividerHeight) {
        this.leftPadding = leftPadding;
        this.dividerHeight = dividerHeight;
    }

    public DividerItemDecoration(int leftPadding, int dividerHeight, int color) {
        this(leftPadding, dividerHeight);
        // A color of 0 leaves divider null, which turns onDraw into a no-op.
        if (color != 0) {
            divider = new ColorDrawable(color);
        }
    }

    // Draws a divider below every child except the last one (vertical lists only).
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The cast requires a LinearLayoutManager or a subclass such as GridLayoutManager; any
        // other manager throws ClassCastException.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        // Drawing is skipped when there is no divider drawable or when the list has no items.
        if (divider == null || layoutManager.getItemCount() == 0) {
            return;
        }
        int dividerLeft;
        int dividerRight;
        int dividerTop;
        int dividerBottom ;
        int childViewCount = parent.getChildCount();
        if (layoutManager.getOrientation() == layoutManager.VERTICAL) {
            // Only attached children are iterated, and the loop stops one short, so no strip is
            // drawn under the last visible child.
            for (int i = 0; i < childViewCount - 1; i++) {
                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Example: a top decoration of 10 and a dividerHeight of 2 give divideTop 9 and
                // marginTop 4, because the integer division happens before the float widening. The
                // strip then spans from the child's bottom + 4 to bottom + 6.
                int divideTop = layoutManager.getTopDecorationHeight(child) + 1 - dividerHeight;
                float marginTop = divideTop / 2;
                dividerLeft = layoutManager.getLeftDecorationWidth(child) + leftPadding;
                dividerRight = parent.getWidth() -layoutManager.getLeftDecorationWidth(child);
                dividerTop = (int) (marginTop + child.getBottom());
                dividerBottom = dividerTop + dividerHeight;
                divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
                divider.draw(c);
            }
        }
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        // Horizontal lists get no offsets at all.
        if (layoutManager.getOrientation() == layoutManager.VERTICAL) {
            int childLayoutPosition = parent.getChildAdapterPosition(view);
            // Only the last item also gets bottom space; every item gets top space
            // of dividerHeight.
            if (childLayoutPosition == layoutManager.getItemCount() - 1) {
                outRect.bottom = dividerHeight;
            }
            outRect.top = dividerHeight;
        }
    }
}
