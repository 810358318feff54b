package tv.danmaku.bili.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The search page's row of tags (hot words, history). Each tag shows a Tag's name; the tags flow
 * into lines as wide as the layout, and only the first maxLines lines show.
 */
public class SearchPreTagLayout extends LinearLayout {
    private static final int GAP = 8;
    private boolean hasDelete;
    private int maxLines = Integer.MAX_VALUE;
    private TagView.OnTagSelectedListener listener;
    private final List<Integer> lineCounts = new ArrayList<>();

    public SearchPreTagLayout(Context context) {
        super(context);
    }

    public SearchPreTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface Tag {
        String getTagName();
    }

    public void setHasDelete(boolean hasDelete) {
        this.hasDelete = hasDelete;
    }

    public void setOnTagSelectedListener(TagView.OnTagSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(List<? extends Tag> tags) {
        removeAllViews();
        if (tags == null) return;
        for (Tag tag : tags) {
            addView(new TagView(this, tag), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        requestLayout();
    }

    /** How many tags the given line holds (0 past the last line). */
    public int getViewCountInLine(int line) {
        return line < lineCounts.size() ? lineCounts.get(line) : 0;
    }

    /** How many tags the shown lines hold. */
    public int getLinesViewCount() {
        int count = 0;
        for (int i = 0; i < lineCounts.size() && i < maxLines; i++) count += lineCounts.get(i);
        return count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) width = Integer.MAX_VALUE;
        int gap = (int) (GAP * getResources().getDisplayMetrics().density);
        lineCounts.clear();
        int x = 0, lineHeight = 0, height = 0, inLine = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (inLine > 0 && x + child.getMeasuredWidth() > width) {
                lineCounts.add(inLine);
                if (lineCounts.size() <= maxLines) height += lineHeight + gap;
                x = 0;
                lineHeight = 0;
                inLine = 0;
            }
            x += child.getMeasuredWidth() + gap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            inLine++;
        }
        if (inLine > 0) {
            lineCounts.add(inLine);
            if (lineCounts.size() <= maxLines) height += lineHeight;
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int gap = (int) (GAP * getResources().getDisplayMetrics().density);
        int index = 0, y = 0;
        for (int line = 0; line < lineCounts.size(); line++) {
            int x = 0, lineHeight = 0;
            for (int i = 0; i < lineCounts.get(line); i++, index++) {
                View child = getChildAt(index);
                if (line < maxLines) {
                    child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                } else {
                    child.layout(0, 0, 0, 0);
                }
                x += child.getMeasuredWidth() + gap;
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            }
            y += lineHeight + gap;
        }
    }

    /** One tag: its name, and a delete mark where the layout allows deleting. */
    public static class TagView extends LinearLayout {
        private final Tag tag;

        TagView(SearchPreTagLayout owner, Tag tag) {
            super(owner.getContext());
            Context context = owner.getContext();
            this.tag = tag;
            TextView name = new TextView(context);
            name.setText(tag.getTagName());
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            name.setPadding(16, 8, 16, 8);
            name.setBackgroundColor(0xFFF4F4F4);
            name.setTextColor(0xFF212121);
            name.setOnClickListener(v -> {
                if (owner.listener != null) owner.listener.onTagSelected(this, owner.indexOfChild(this), tag);
            });
            addView(name);
            if (owner.hasDelete) {
                TextView delete = new TextView(context);
                delete.setText("\u00d7");
                delete.setTextColor(0xFF757575);
                delete.setPadding(8, 8, 8, 8);
                delete.setOnClickListener(v -> {
                    int position = owner.indexOfChild(this);
                    owner.removeView(this);
                    if (owner.listener != null) owner.listener.onTagDeleted(this, position, tag);
                });
                addView(delete);
            }
        }

        public Tag getTag() {
            return tag;
        }

        public interface OnTagSelectedListener {
            void onTagSelected(TagView view, int position, Tag tag);

            void onTagDeleted(TagView view, int position, Tag tag);
        }
    }
}
