package tv.danmaku.bili.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.search.api.SearchRankItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The search words as tags, laid out in rows that wrap, up to a number of lines (tags past the
 * last line are not shown). A click on a tag selects it; with delete on, a long press removes the
 * tag and tells the listener of the deletion.
 */
public class SearchTagLayout extends ViewGroup {

    private final List<Integer> lineCounts = new ArrayList<>();
    private int maxLines = Integer.MAX_VALUE;
    private boolean hasDelete;
    @Nullable
    private TagView.OnTagSelectedListener listener;
    private final int spacing;

    public SearchTagLayout(Context context) {
        this(context, null);
    }

    public SearchTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public void setData(@Nullable List<? extends SearchRankItem> items) {
        removeAllViews();
        if (items != null) {
            for (SearchRankItem item : items) {
                TagView view = new TagView(getContext(), item);
                view.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onTagSelected(view, indexOfChild(view), item);
                    }
                });
                view.setOnLongClickListener(v -> {
                    if (!hasDelete) {
                        return false;
                    }
                    int position = indexOfChild(view);
                    removeView(view);
                    if (listener != null) {
                        listener.onTagDeleted(view, position, item);
                    }
                    return true;
                });
                addView(view);
            }
        }
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        requestLayout();
    }

    public void setHasDelete(boolean hasDelete) {
        this.hasDelete = hasDelete;
    }

    public void setOnTagSelectedListener(@Nullable TagView.OnTagSelectedListener listener) {
        this.listener = listener;
    }

    /** How many tags the given line (from 0) holds after the last measure; 0 past the last line. */
    public int getLineViewCount(int line) {
        return line < lineCounts.size() ? lineCounts.get(line) : 0;
    }

    /** How many tags the shown lines hold. */
    public int getLinesViewCount() {
        int count = 0;
        for (int c : lineCounts) {
            count += c;
        }
        return count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        lineCounts.clear();
        int x = 0, lineHeight = 0, height = 0, inLine = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            if (inLine > 0 && x + w > width) {
                lineCounts.add(inLine);
                height += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
                inLine = 0;
                if (lineCounts.size() >= maxLines) {
                    break;
                }
            }
            x += w + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            inLine++;
        }
        if (inLine > 0 && lineCounts.size() < maxLines) {
            lineCounts.add(inLine);
            height += lineHeight;
        } else if (height > 0) {
            height -= spacing;
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int index = 0, y = getPaddingTop();
        for (int line = 0; line < lineCounts.size(); line++) {
            int x = getPaddingLeft(), lineHeight = 0;
            for (int i = 0; i < lineCounts.get(line); i++, index++) {
                View child = getChildAt(index);
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                x += child.getMeasuredWidth() + spacing;
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            }
            y += lineHeight + spacing;
        }
        for (; index < getChildCount(); index++) {
            getChildAt(index).layout(0, 0, 0, 0);
        }
    }

    /** One word's tag: its name, with its status icon (hot, new...) when it has one. */
    public static class TagView extends TextView {

        TagView(Context context, SearchRankItem item) {
            super(context);
            setText(item.getTagName());
            setCompoundDrawablesWithIntrinsicBounds(0, 0, item.getStatusIcon(), 0);
        }

        public interface OnTagSelectedListener {
            void onTagSelected(TagView view, int position, @Nullable SearchRankItem item);

            void onTagDeleted(TagView view, int position, @Nullable SearchRankItem item);
        }
    }
}
