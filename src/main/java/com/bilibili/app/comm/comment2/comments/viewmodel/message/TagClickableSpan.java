/*
 * Base ClickableSpan for comment text tags: it keeps the draw state set by ClickableSpan but turns
 * underlining off, and can carry a text label.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel.message;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class TagClickableSpan extends ClickableSpan {

    private String text;

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
