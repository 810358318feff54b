package com.bilibili.magicasakura.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.bilibili.magicasakura.R;

/**
 * A ProgressBar whose progress and indeterminate tint (progressTint, a colour resource) follows
 * the theme, again on each {@link #tint()}.
 */
public class TintProgressBar extends ProgressBar implements Tintable {
    private int progressTintId;

    public TintProgressBar(Context context) {
        this(context, null);
    }

    public TintProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public TintProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressTintId = TintInfo.resIds(this, attrs, R.styleable.TintProgressBar, defStyleAttr, R.styleable.TintProgressBar_progressTint)[0];
        tint();
    }

    @Override
    public void tint() {
        if (progressTintId != 0) {
            ColorStateList tint = TintInfo.tintList(getContext(), progressTintId);
            setProgressTintList(tint);
            setIndeterminateTintList(tint);
        }
    }
}
