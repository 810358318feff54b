/*
 * An AppCompatEditText that reports selection moves and hands mention and content bookkeeping to a
 * FollowingTextEditor created in the constructor. insertFollowingContent renders a
 * FollowingContent's text through emoji replacement, topic linking and span building, then inserts
 * the result at the tracked cursor. getFollowingContent and getAtIndexCount read back through that
 * same helper.
 */
package com.bilibili.bplus.following.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.player.EmoticonSpanHelper;
import app.player.FollowingTextEditor;
import app.player.SupportResourceIds;

import com.bilibili.bplus.baseplus.widget.span.TouchableSpan;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.api.entity.FollowingContent;
import com.bilibili.bplus.followingcard.helper.FollowingSpanHelper;
import com.bilibili.bplus.followingcard.widget.span.ControlTextSpan;

import java.util.List;

public class SelectIndexEditText extends android.support.v7.widget.AppCompatEditText {

    public interface EditTextSelectListener {
        void onSelectionMoved(int pos_start, int pos_end);
    }

    private EditTextSelectListener editTextSelectListener;
    private int lastSelectionEnd = 0;
    /**
     * Updated only while a select listener is set; otherwise it stays at its last value, starting
     * at 0.
     */
    private int selectionEnd = 0;
    private FollowingTextEditor indexCounter;

    public SelectIndexEditText(Context context) {
        this(context, null);
    }

    public SelectIndexEditText(Context context, AttributeSet attrs) {
        this(context, attrs, SupportResourceIds.attr.editTextStyle);
    }

    public SelectIndexEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        indexCounter = new FollowingTextEditor(this);
    }


    public void setEditTextSelectChange(EditTextSelectListener listener) {
        this.editTextSelectListener = listener;
    }

    public void setOnNumCountChangeListener(FollowingTextEditor.TextLengthListener l) {
        indexCounter.setTextLengthListener(l);
    }

    /**
     * Selection is tracked only when a listener is registered, so without one getCurrentPos does
     * not follow the cursor.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (editTextSelectListener != null) {
            selectionEnd = selEnd;
            editTextSelectListener.onSelectionMoved(selStart, selectionEnd);
            lastSelectionEnd = selectionEnd;
        }
    }

    public int getCurrentPos() {
        // Negative selection ends are clamped to 0 so the insert position is never negative.
        return (selectionEnd < 0 ? 0 : selectionEnd);
    }

    public void insertFollowingContent(FollowingContent content, TouchableSpan.SpanClickListener listener) {
        // Null content or empty text returns without touching the field.
        if (content == null) return;

        List<ControlIndex> controlIndexs = content.controlIndexs;
        if (TextUtils.isEmpty(content.text)) return;

        final EmoticonSpanHelper helper = EmoticonSpanHelper.getInstance(getContext());
        // Each step feeds the next: emoji replacement, then topic links, then control-index spans
        // built from the content's indexes and extension.
        CharSequence text = helper.replaceEmojiWithDetails(this, content.text, content.emojiDetails);
        CharSequence topicHighLight = FollowingSpanHelper.linkTopics(getContext(), text, null);
        CharSequence spannable = FollowingTextEditor.buildSpans(getContext(), topicHighLight, controlIndexs, content.extension, listener);

        // Inserts at the position recorded by onSelectionChanged, which may differ from the live
        // cursor when no select listener is set.
        getEditableText().insert(getCurrentPos(), spannable);
    }

    public void setContentText(String at, long uid) {
        // Passes the mention text and user id to the helper's insertMention.
        indexCounter.insertMention(at, uid);
    }

    public FollowingContent getFollowingContent() {
        FollowingContent followingContent = indexCounter.buildContent();
        return followingContent;
    }

    public int getAtIndexCount() {
        ControlTextSpan[] spans = indexCounter.getControlSpans();
        // Counts the control spans the helper reports, giving 0 when it returns null.
        return spans == null ? 0 : spans.length;
    }
}
