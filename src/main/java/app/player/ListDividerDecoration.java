package app.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line under each item of a vertical list (beside each item of a horizontal one), in the given
 * colour and size, set in from the start by the given offset; the predicate says which adapter
 * positions get one.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    public interface Predicate {
        boolean apply(int adapterPosition);
    }

    private final Paint paint = new Paint();
    private final int size;
    private final int startOffset;
    private final int orientation;
    private final Predicate predicate;

    private ListDividerDecoration(Builder builder) {
        paint.setColor(ContextCompat.getColor(builder.context, builder.colorRes));
        size = builder.size;
        startOffset = builder.startOffset;
        orientation = builder.orientation;
        predicate = builder.predicate;
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        return position != RecyclerView.NO_POSITION && (predicate == null || predicate.apply(position));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            if (orientation == RecyclerView.VERTICAL) {
                canvas.drawRect(parent.getPaddingLeft() + startOffset, child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight(), child.getBottom() + size, paint);
            } else {
                canvas.drawRect(child.getRight(), parent.getPaddingTop() + startOffset,
                        child.getRight() + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private int colorRes;
        private int size = 1;
        private int startOffset;
        private int orientation = RecyclerView.VERTICAL;
        private Predicate predicate;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setColor(@ColorRes int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public Builder setStartOffset(int startOffset) {
            this.startOffset = startOffset;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setPredicate(Predicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public ListDividerDecoration build() {
            return new ListDividerDecoration(this);
        }
    }
}
