package com.bilibili.app.comm.comment2.widget;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** The message a comment list shows in place of its comments (e.g. why they can't be seen). */
public class CommentEmptyView extends TextView {

    public CommentEmptyView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setMessage(@StringRes int message) {
        setText(message);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
