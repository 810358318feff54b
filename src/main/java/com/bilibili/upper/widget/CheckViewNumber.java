/*
 * Round check badge: a frame layout that draws a filled circle behind a centered number.
 * onSizeChanged builds the circle path from the view size, setChecked stores the flag and asks for
 * a redraw, and onDraw fills the circle with the checked or unchecked color and then outlines it
 * in white, showing the number only while checked. Children are drawn after onDraw, so the number
 * sits on top of the circle.
 */
package com.bilibili.upper.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;

import app.player.R;

public class CheckViewNumber extends FrameLayout {
    boolean checked = true;

    Paint paint;
    Path circlePath;
    TextView numberView;
    float radius;

    private int checkedColor;
    private int uncheckedColor;

    public CheckViewNumber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CheckViewNumber(Context context) {
        this(context, null);
    }

    public CheckViewNumber(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private void init(Context context) {
        // ViewGroups skip onDraw by default; without this the circle would never be painted.
        setWillNotDraw(false);
        checkedColor = ContextCompat.getColor(context, R.color.pink);
        uncheckedColor = ContextCompat.getColor(context, R.color.black_alpha40);

        circlePath = new Path();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The 1dp width also applies to FILL_AND_STROKE, so the fill reaches half a dp past the
        // radius.
        paint.setStrokeWidth(dpToPx(1));
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);

        numberView = new TextView(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        numberView.setLayoutParams(lp);
        numberView.setBackgroundColor(Color.TRANSPARENT);
        numberView.setGravity(Gravity.CENTER);
        numberView.setTextSize(12);
        numberView.setText("1");
        numberView.setTextColor(Color.WHITE);
        // Drops the font's extra top and bottom padding so the digit sits centered in the circle.
        numberView.setIncludeFontPadding(false);
        addView(numberView);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (checked) {
            // The number's visibility follows the checked flag here, on every draw, rather than in
            // setChecked.
            numberView.setVisibility(VISIBLE);
            paint.setColor(checkedColor);
            // Fill first, then stroke the same path in white so the outline lies over the fill's
            // edge.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(circlePath, paint);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(circlePath, paint);
        } else {
            numberView.setVisibility(GONE);
            paint.setColor(uncheckedColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(circlePath, paint);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(circlePath, paint);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // A redraw is enough, since onDraw reads the flag and updates the number's visibility.
        invalidate();
    }

    public void setText(String num) {
        if (numberView != null) {
            numberView.setText(num);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Leaves room for the 1dp stroke twice over; e.g. w=60px at density 3 gives 30 - 6 = 24px.
        // w / 2 is integer division, so an odd width rounds down first.
        radius = w / 2 - dpToPx(1) * 2;
        circlePath.reset();
        circlePath.addCircle(w / 2, h / 2, radius, Path.Direction.CCW);
    }

    /**
     * Uses the system resources' density rather than this view's context; e.g. 1dp at density 2.0
     * gives 2px.
     */
    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
