/*
 * Tinted text view whose setFuckText picks a style from the text: a lone dash becomes large bold
 * gray, anything else small normal pink.
 */
package com.bilibili.upper.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.player.R;

import com.bilibili.magicasakura.widgets.TintTextView;

public class BubbleTextView extends TintTextView {
    public BubbleTextView(Context context) {
        super(context);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFuckText(CharSequence text) {
        // Null or empty text is ignored, so the view keeps whatever it showed before.
        if (text == null || text.equals("")) {
            return;
        } else if (text.equals("-")) {
            // Sizes are in sp, 18 for the dash against 12 otherwise; each branch sets its own
            // weight and color because these persist between calls.
            setTextSize(18f);
            setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));  //加粗
            setTextColor(getResources().getColor(R.color.upper_gray_dark));
            setText(text);
        } else {
            setTextSize(12f);
            setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));  //恢复粗细
            setTextColor(getResources().getColor(R.color.pink));
            setText(text);
        }
    }
}
