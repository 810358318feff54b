/*
 * Renders a button as a text label inside a frame whose background is a rounded rectangle with
 * only a stroke. initAttributes inflates the label, reads text size, text color, corner radius,
 * stroke width and stroke color from XML attributes with defaults, then builds the background. The
 * three stroke and radius setters store the new value and rebuild the whole background drawable,
 * while the text setters only touch the label.
 */
package com.bilibili.ad.adview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import common.R;

public class AdHollowButton extends FrameLayout {

    private TextView textView;
    /**
     * Radius, stroke width and stroke color are kept so each setter can rebuild the background
     * from all three; radius and width are in pixels.
     */
    private int cornerRadius;
    private int strokeWidth;
    private int strokeColor;

    public AdHollowButton(@NonNull Context context) {
        this(context, null);
    }

    public AdHollowButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdHollowButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }


    //<editor-fold desc="public">
    public void setStrokeWidth(int strokeWidth) {
        // Takes pixels; each call allocates a new GradientDrawable through updateBackground.
        this.strokeWidth = strokeWidth;
        updateBackground();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        updateBackground();
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        updateBackground();
    }

    public void setButtonText(String buttonText) {
        if (textView != null) {
            textView.setText(buttonText);
            // Applied on every text change, so the label is always forced onto one line.
            textView.setSingleLine();
        }
    }

    public void setButtonTextColor(@ColorInt int textColor) {
        if (textView != null) {
            textView.setTextColor(textColor);
        }
    }

    public void setButtonTextSize(float textSize) {
        if (textView != null) {
            // The single-argument setTextSize reads the value as sp, unlike setRawTextSize, which
            // takes pixels; 14 here means 14sp.
            textView.setTextSize(textSize);
        }
    }
    //</editor-fold>

    public AdHollowButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    //<editor-fold desc="private">
    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        // Inflated first, so textView exists before the text setters below run.
        inflate(context, R.layout.bili_ad_hollow_button, this);
        textView = findViewById(R.id.text);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AdHollowButton);
        // getDimension returns pixels; the 14sp default is converted with the display metrics,
        // giving for example 28px at a scaled density of 2.0.
        float textSize = ta.getDimension(R.styleable.AdHollowButton_ys_textSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        int textColor = ta.getColor(R.styleable.AdHollowButton_ys_textColor, ContextCompat.getColor(context, R.color.ad_pink_download_button_color));
        // The cast truncates: at density 2.75 the 4dp default is 11.0px and stays 11, while the
        // 1dp stroke default of 2.75px becomes 2.
        cornerRadius = (int) ta.getDimension(R.styleable.AdHollowButton_ys_cornerRadius, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        strokeWidth = (int) ta.getDimension(R.styleable.AdHollowButton_ys_strokeWith, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        strokeColor = ta.getColor(R.styleable.AdHollowButton_ys_strokeColor, ContextCompat.getColor(context, R.color.ad_pink_download_button_color));
        // The TypedArray is recycled after all reads, so no attribute may be read from it later.
        ta.recycle();

        // Set in pixels because getDimension already converted the value.
        setRawTextSize(textSize);
        setButtonTextColor(textColor);
        updateBackground();
    }


    private void setRawTextSize(float textSize) {
        if (textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    private void updateBackground() {
        final Drawable background = createBackground(cornerRadius, strokeWidth, strokeColor);
        // setBackground exists only from API 16; earlier versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(background);
        } else {
            setBackgroundDrawable(background);
        }
    }

    private Drawable createBackground(int cornerRadius, int strokeWidth, int strokeColor) {
        // Only radius, shape and stroke are set; no fill color is given.
        final GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(cornerRadius);
        background.setShape(GradientDrawable.RECTANGLE);
        background.setStroke(strokeWidth, strokeColor);
        return background;
    }
    //</editor-fold>
}
