/*
 * Draws a day of the month from 1 to 31 as two digit images, tens then units, separated by a fixed
 * 3dp spacer. Every constructor calls init, which adds the three children once; setNumberText then
 * only swaps the two images, so the set of child views stays fixed.
 */
package com.bilibili.pegasus.category.daily;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.player.AppResources4;

/**
 * Shows a day of the month as two digit images.
 */
public class DateNumberView extends LinearLayout {
    /**
     * Indexed by digit value, so entry i must be the image for digit i; these ten entries cover
     * every tens and units digit setNumberText can produce.
     */
    private static final int[] dayDrawables = new int[] {
            AppResources4.drawable.vector_number_0,
            AppResources4.drawable.vector_number_1,
            AppResources4.drawable.vector_number_2,
            AppResources4.drawable.vector_number_3,
            AppResources4.drawable.vector_number_4,
            AppResources4.drawable.vector_number_5,
            AppResources4.drawable.vector_number_6,
            AppResources4.drawable.vector_number_7,
            AppResources4.drawable.vector_number_8,
            AppResources4.drawable.vector_number_9
    };

    /**
     * Computed once, when the class loads, from the system display metrics rather than from the
     * view's context.
     */
    private static final int spacerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, Resources.getSystem().getDisplayMetrics());

    private AppCompatImageView tensImage;
    private AppCompatImageView unitsImage;

    public DateNumberView(Context context) {
        this(context, null);
    }

    public DateNumberView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateNumberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21.
     */
    public DateNumberView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        tensImage = createDigitView();
        unitsImage = createDigitView();

        addView(tensImage);
        addView(createSpacer());
        addView(unitsImage);
    }

    private AppCompatImageView createDigitView() {
        AppCompatImageView view = new AppCompatImageView(getContext());
        view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private Space createSpacer() {
        Space spacer = new Space(getContext());
        spacer.setLayoutParams(new LayoutParams(spacerWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        return spacer;
    }

    public void setNumberText(int number) {
        // Values outside 1 to 31 are ignored and leave the previous digits showing. Days below 10
        // keep a zero tens image: 7 gives tens 0 and units 7, and 25 gives 2 and 5.
        if (number <= 0 || number > 31) {
            return;
        }
        int tens = number / 10;
        int units = number % 10;
        tensImage.setImageResource(dayDrawables[tens]);
        unitsImage.setImageResource(dayDrawables[units]);
        invalidate();
    }
}
