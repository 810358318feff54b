package com.bilibili.magicasakura.widgets;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bilibili.magicasakura.R;

/**
 * An ImageView whose image tint (app:tint) and background tint (backgroundTint), colour
 * resources, follow the theme, again on each {@link #tint()}. The tints stay on images and
 * backgrounds set later.
 */
public class TintImageView extends AppCompatImageView implements Tintable {
    private int imageTintId;
    private int backgroundTintId;

    public TintImageView(Context context) {
        this(context, null);
    }

    public TintImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int[] ids = TintInfo.resIds(this, attrs, R.styleable.TintImageView, defStyleAttr,
                R.styleable.TintImageView_tint, R.styleable.TintImageView_backgroundTint);
        imageTintId = ids[0];
        backgroundTintId = ids[1];
        tint();
    }

    /** Tints the image with a colour resource, kept for later theme changes (0 clears the tint). */
    public void setImageTintList(@ColorRes int colorId) {
        imageTintId = colorId;
        setImageTintList(colorId != 0 ? TintInfo.tintList(getContext(), colorId) : null);
    }

    /** Tints the background with a colour resource, kept for later theme changes. */
    public void setBackgroundTintList(@ColorRes int colorId) {
        backgroundTintId = colorId;
        TintInfo.tintBackground(this, colorId);
    }

    @Override
    public void tint() {
        if (imageTintId != 0) {
            setImageTintList(TintInfo.tintList(getContext(), imageTintId));
        }
        TintInfo.tintBackground(this, backgroundTintId);
    }
}
