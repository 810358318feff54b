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
