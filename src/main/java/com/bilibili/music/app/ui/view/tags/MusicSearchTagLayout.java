package com.bilibili.music.app.ui.view.tags;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The music search tags, laid out in rows that wrap, up to a number of lines (tags past the last
 * line are not shown). A click on a tag goes to the listener; with delete on, the click removes
 * the tag first and tells the listener of the deletion instead.
 */
public class MusicSearchTagLayout extends ViewGroup {

    private final List<Integer> lineCounts = new ArrayList<>();
    private int maxLines = Integer.MAX_VALUE;
    private boolean hasDelete;
    private TagActions.TagActionListener listener;
    private final int spacing;

    public MusicSearchTagLayout(Context context) {
        this(context, null);
    }

    public MusicSearchTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public void setData(List<? extends TagData> tags) {
        removeAllViews();
        if (tags != null) {
            for (TagData tag : tags) {
                TagActions view = new TagActions(getContext(), tag);
                view.setOnClickListener(v -> onTagClicked(view, tag));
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

    public void setOnTagSelectedListener(TagActions.TagActionListener listener) {
        this.listener = listener;
    }

    /** How many tags the given line (from 0) holds after the last measure; 0 past the last line. */
    public int getLineTagCount(int line) {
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

    private void onTagClicked(TagActions view, TagData tag) {
        int position = indexOfChild(view);
        if (hasDelete) {
            removeView(view);
            if (listener != null) {
                listener.onTagDelete(view, position, tag);
            }
        } else if (listener != null) {
            listener.onTagClick(view, position, tag);
        }
    }

    /** One tag's view. */
    public static class TagActions extends TextView {

        TagActions(Context context, TagData tag) {
            super(context);
            setText(tag.getTagName());
        }

        public interface TagActionListener {
            void onTagClick(TagActions actionView, int position, TagData tagData);

            void onTagDelete(TagActions actionView, int position, TagData tagData);
        }
    }
}
