/*
 * Edit text that draws a fixed suffix string right after the typed text. It uses the text paint
 * with its own color and alpha.
 */
package com.bilibili.lib.bilipay.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class SuffixEditText extends AppCompatEditText {
    /**
     * Field initializers run after the super constructor, so this captures the text colors after
     * XML attributes are applied.
     */
    protected ColorStateList suffixColor = this.getTextColors();
    protected String suffix = "";
    private int suffixAlpha = 255;


    public SuffixEditText(Context context) {
        super(context);
    }

    public SuffixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuffixEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The suffix is drawn only when text is present; an empty field shows no suffix.
        if (this.suffix != null && this.getText().length() > 0) {
            Paint mPaint = this.getPaint();
            if (this.suffixColor != null) {
                // The shared text paint is recolored after super.onDraw, when the typed text is
                // already drawn. The color is picked for the current drawable state, and the alpha
                // set next replaces that color's own alpha.
                mPaint.setColor(this.suffixColor.getColorForState(this.getDrawableState(), 0));
            }

            mPaint.setAlpha(this.suffixAlpha);
            int mbaseline = this.getLineBounds(0, null);
            // x is the measured width of the whole text plus the left padding, so with "100" typed
            // the suffix starts right after the last digit. y is the first line's baseline plus
            // the top of the canvas clip bounds.
            canvas.drawText(this.suffix, mPaint.measureText(this.getText().toString()) + (float) this.getPaddingLeft(), (float) (mbaseline + canvas.getClipBounds().top), mPaint);
        }

    }

    /**
     * Takes 0 to 255, as Paint.setAlpha does. Unlike setSuffix, neither this nor
     * setSuffixTextColor calls invalidate, so the change shows at the next redraw.
     */
    public void setSuffixTextAlpha(int alpha) {
        this.suffixAlpha = alpha;
    }

    public void setSuffixTextColor(ColorStateList colorStateList) {
        this.suffixColor = colorStateList;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
        this.invalidate();
    }
}
