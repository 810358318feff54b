/*
 * Frame layout that measures itself and its children as a square, using one side's measure spec
 * for both dimensions.
 */
package com.bilibili.upper.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AutoSquareFrameLayout extends FrameLayout {


    public AutoSquareFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public AutoSquareFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoSquareFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 1 << 30 is MeasureSpec.EXACTLY; e.g. width exactly 300px with height at most 800px gives
        // a 300 by 300 layout.
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        //use the width spec for both sides when it is exact, else the height spec
        int measureSpec = (1 << 30) != mode ? heightMeasureSpec : widthMeasureSpec;
        setMeasuredDimension(measureSpec, measureSpec);
        // Passing the same spec twice lets FrameLayout size the children and set the final square
        // dimension.
        super.onMeasure(measureSpec, measureSpec);

    }
}
