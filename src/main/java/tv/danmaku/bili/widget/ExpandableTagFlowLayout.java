package tv.danmaku.bili.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import tv.danmaku.bili.R;

/**
 * A flow of tags that shows only its first lines (setCollapseLines) until it is expanded: with
 * configure(expandable, ...) a tap on the empty space after the tags shows every line. A tap on a
 * tag tells the listener's onTagSelected, a long press its onTagSelectedAgain.
 */
public class ExpandableTagFlowLayout extends TagsView {
    public interface OnTagSelectedListener {
        void onTagSelected(ExpandableTagFlowLayout parent, View view, int position);

        void onTagSelectedAgain(ExpandableTagFlowLayout parent, View view, int position);
    }

    private OnTagSelectedListener listener;
    private int collapseLines = Integer.MAX_VALUE;
    private boolean expandable;
    private boolean expanded;

    public ExpandableTagFlowLayout(Context context) {
        this(context, null);
    }

    public ExpandableTagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ExpandableTagFlowLayout.this.expandable && !expanded) {
                    expanded = true;
                    setMaxLines(Integer.MAX_VALUE);
                }
            }
        });
    }

    public void setOnTagSelectedListener(final OnTagSelectedListener listener) {
        this.listener = listener;
        super.setOnTagSelectedListener(new TagsView.OnTagSelectedListener() {
            @Override
            public void onTagSelected(TagsView view, int position) {
                View tag = tagAt(position);
                if (ExpandableTagFlowLayout.this.listener != null && tag != null) {
                    ExpandableTagFlowLayout.this.listener.onTagSelected(ExpandableTagFlowLayout.this, tag, position);
                }
            }
        });
    }

    public void setWeightDefault(float weight) {
        setWeightDefault((int) weight);
    }

    public void setCollapseLines(int lines) {
        collapseLines = lines;
        if (!expanded) {
            setMaxLines(lines);
        }
    }

    /** expandable: a tap shows every line; collapsed: start at the collapse lines. */
    public void configure(boolean expandable, boolean collapsed) {
        this.expandable = expandable;
        expanded = !collapsed;
        setMaxLines(expanded ? Integer.MAX_VALUE : collapseLines);
    }

    /** Builds the tags again from the adapter; a change of their count collapses the flow again. */
    public void setAdapter(TagsAdapter adapter, boolean countChanged) {
        if (countChanged && expandable) {
            expanded = false;
            setMaxLines(collapseLines);
        }
        setTagsAdapter(null);
        setTagsAdapter(adapter);
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final Object position = child.getTag(R.id.tag_position);
            if (position != null) {
                child.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (listener != null) {
                            listener.onTagSelectedAgain(ExpandableTagFlowLayout.this, v, (Integer) position);
                        }
                        return true;
                    }
                });
            }
        }
    }

    private View tagAt(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            Object tag = getChildAt(i).getTag(R.id.tag_position);
            if (tag != null && (Integer) tag == position) {
                return getChildAt(i);
            }
        }
        return null;
    }
}
