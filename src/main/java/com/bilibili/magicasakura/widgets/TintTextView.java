package com.bilibili.magicasakura.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.bilibili.magicasakura.R;

/**
 * A TextView whose text colour, hint colour, background tint and compound drawable tints are
 * colour resources resolved through the theme, again on each {@link #tint()}.
 */
public class TintTextView extends AppCompatTextView implements Tintable {
    private int textColorId;
    private int textColorHintId;
    private int backgroundTintId;
    private int drawableTintId;
    /** Colour resources of the left, top, right and bottom drawables; 0 takes drawableTint. */
    private final int[] compoundTintIds = new int[4];

    public TintTextView(Context context) {
        this(context, null);
    }

    public TintTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TintTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int[] ids = TintInfo.resIds(this, attrs, R.styleable.TintTextView, defStyleAttr,
                R.styleable.TintTextView_android_textColor, R.styleable.TintTextView_android_textColorHint, R.styleable.TintTextView_backgroundTint, R.styleable.TintTextView_drawableTint);
        textColorId = ids[0];
        textColorHintId = ids[1];
        backgroundTintId = ids[2];
        drawableTintId = ids[3];
        applyTints();
    }

    /** Sets the text colour from a colour resource, kept for later theme changes. */
    public void setTextColorById(int colorId) {
        textColorId = colorId;
        applyTextColor();
    }

    /**
     * Tints the current left, top, right and bottom compound drawables with colour resources
     * (0 leaves a drawable to drawableTint), kept for later theme changes.
     */
    public void setCompoundDrawableTintsById(int left, int top, int right, int bottom) {
        compoundTintIds[0] = left;
        compoundTintIds[1] = top;
        compoundTintIds[2] = right;
        compoundTintIds[3] = bottom;
        applyCompoundTints();
    }

    @Override
    public void tint() {
        applyTints();
    }

    /** The colours from the resources kept; the constructor applies them without a subclass's tint(). */
    private void applyTints() {
        applyTextColor();
        if (textColorHintId != 0) {
            setHintTextColor(TintInfo.tintList(getContext(), textColorHintId));
        }
        TintInfo.tintBackground(this, backgroundTintId);
        applyCompoundTints();
    }

    private void applyTextColor() {
        if (textColorId != 0) {
            ColorStateList colors = TintInfo.tintList(getContext(), textColorId);
            if (colors != null) {
                setTextColor(colors);
            }
        }
    }

    private void applyCompoundTints() {
        Drawable[] drawables = getCompoundDrawables();
        boolean changed = false;
        for (int i = 0; i < 4; i++) {
            int colorId = compoundTintIds[i] != 0 ? compoundTintIds[i] : drawableTintId;
            if (drawables[i] != null && colorId != 0) {
                drawables[i] = TintInfo.tinted(getContext(), drawables[i], colorId);
                changed = true;
            }
        }
        if (changed) {
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }
}
