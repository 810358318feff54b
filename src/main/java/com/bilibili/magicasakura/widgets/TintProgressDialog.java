package com.bilibili.magicasakura.widgets;

import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

import app.player.ThemeUtils;

/**
 * A ProgressDialog whose progress bar takes the theme's accent colour, again on each
 * {@link #tint()}.
 */
@SuppressWarnings("deprecation")
public class TintProgressDialog extends android.app.ProgressDialog implements Tintable {

    public TintProgressDialog(Context context) {
        super(context);
    }

    public TintProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /** Creates and shows a tinted progress dialog (as ProgressDialog.show does). */
    public static TintProgressDialog show(Context context, CharSequence title, CharSequence message,
                                          boolean indeterminate, boolean cancelable) {
        TintProgressDialog dialog = new TintProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    /** Same as {@link #show(Context, CharSequence, CharSequence, boolean, boolean)}. */
    public static TintProgressDialog a(Context context, CharSequence title, CharSequence message,
                                       boolean indeterminate, boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable);
    }

    /** Sets the message. */
    public void a(String message) {
        setMessage(message);
    }

    public void setMessageText(String message) {
        setMessage(message);
    }

    /** Sets whether the progress is indeterminate. */
    public void a(boolean indeterminate) {
        setIndeterminate(indeterminate);
    }

    public void setIndeterminateEnabled(boolean indeterminate) {
        setIndeterminate(indeterminate);
    }

    /** Sets the progress style (STYLE_SPINNER or STYLE_HORIZONTAL). */
    public void g(int style) {
        setProgressStyle(style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tint();
    }

    @Override
    public void tint() {
        ProgressBar progress = findViewById(android.R.id.progress);
        if (progress != null) {
            int color = ThemeUtils.getThemeAttrColor(getContext(), android.support.v7.appcompat.R.attr.colorAccent);
            android.content.res.ColorStateList tint = android.content.res.ColorStateList.valueOf(color);
            progress.setIndeterminateTintList(tint);
            progress.setProgressTintList(tint);
        }
    }
}
