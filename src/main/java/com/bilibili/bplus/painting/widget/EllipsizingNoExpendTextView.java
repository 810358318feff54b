/*
 * A two-line ellipsizing text view whose expanded rendering does nothing, so its text never
 * unfolds. It shows a tag prefix followed by rich content text.
 */
package com.bilibili.bplus.painting.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import com.bilibili.bplus.baseplus.widget.span.TouchableSpan;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.widget.EllipsizingTextView;
import com.bilibili.bplus.painting.utils.PaintingTextHelper;

import java.util.List;

public class EllipsizingNoExpendTextView extends EllipsizingTextView {

    public EllipsizingNoExpendTextView(Context context) {
        super(context);
    }

    public EllipsizingNoExpendTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingNoExpendTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Empty, so calls from the base class to show the expanded text have no effect.
     */
    @Override
    protected void showExpanded(CharSequence text) {

    }

    /**
     * Reports 2 regardless of any value passed to setMaxLines.
     */
    @Override
    public int getMaxLines() {
        return 2;
    }

    @Override
    public String getExpandString() {
        return "...   ";
    }

    /**
     * The expanded argument sets expandable, and isExpanded sets expanded. Lines are capped at
     * collapsedMaxLines only when both are true, and are unlimited otherwise. The composed text is
     * kept in the inherited text field as well as displayed.
     */
    public void setTextContent(String topicRcmdStr, String content, boolean expanded,
                               boolean isExpanded, List<ControlIndex> control, final TouchableSpan.SpanClickListener spanClickListener, boolean isDetail) {
        this.expandable = expanded;
        this.expanded = isExpanded;
        setMaxLines(this.expandable && this.expanded ? collapsedMaxLines : Integer.MAX_VALUE);

        CharSequence tagText = buildTagText(topicRcmdStr);
        CharSequence contentText = PaintingTextHelper.buildRichText(getContext(), this,
                content, control, spanClickListener, isDetail);
        this.text = new SpannableStringBuilder(tagText).append(contentText);
        setText(text);
    }
}
