/*
 * Measures a row holding a child tagged "primary" and one tagged "secondary". The secondary keeps
 * its natural width and the primary shrinks into the space that remains. After the normal linear
 * measure pass, the secondary is re-measured with no width limit, the primary is cut to the
 * leftover width if it is wider, and the row height is reset to the taller child plus vertical
 * padding.
 */
package com.bilibili.app.comm.comment2.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class CommentNameLayout extends LinearLayout {
    public CommentNameLayout(Context context) {
        super(context);
    }

    public CommentNameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentNameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int count = getChildCount();
        View primary = null;
        View secondary = null;
        // Scans every child. Untagged children and non-string tags are skipped, and when tags
        // repeat the last matching child wins.
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            Object tag = view.getTag();
            if (tag != null && tag instanceof String) {
                if (TextUtils.equals((String) tag, "primary")) {
                    primary = view;
                } else if (TextUtils.equals((String) tag, "secondary")) {
                    secondary = view;
                }
            }
        }

        // Without both tagged children, the plain LinearLayout measurement stands.
        if (primary != null && secondary != null) {
            int secondaryMHS = secondary.getMeasuredHeightAndState();
            // An unspecified width lets the secondary take its full content width. Its earlier
            // height spec is passed back unchanged.
            secondary.measure(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    secondaryMHS
            );
            MarginLayoutParams secondaryLp = (MarginLayoutParams) secondary.getLayoutParams();
            MarginLayoutParams primaryLp = (MarginLayoutParams) primary.getLayoutParams();
            // Both facing margins count. For example: 360 - 16 - 16 - 80 -
            // 8 - 4 - 0 - 0 = 236.
            int primaryMaxWidth = getMeasuredWidth()
                    - getPaddingLeft()
                    - getPaddingRight()
                    - secondary.getMeasuredWidth()
                    - secondaryLp.leftMargin - primaryLp.rightMargin
                    - secondaryLp.rightMargin
                    - primaryLp.leftMargin;
            // Clamped to zero when the secondary and the margins already exceed the row width.
            primaryMaxWidth = Math.max(primaryMaxWidth, 0);
            int primaryMHS = primary.getMeasuredHeightAndState();
            // The primary is only narrowed, never widened. It gets an exact width so it is laid
            // out to fit.
            if (primary.getMeasuredWidth() > primaryMaxWidth) {
                primary.measure(MeasureSpec.makeMeasureSpec(primaryMaxWidth, MeasureSpec.EXACTLY), primaryMHS);
            }

            int currentHeight = Math.max(primary.getMeasuredHeight(), secondary.getMeasuredHeight()) + getPaddingTop() + getPaddingBottom();
            // Re-measuring can change child heights, so the row height is updated to match.
            if (currentHeight != getMeasuredHeight()) {
                setMeasuredDimension(getMeasuredWidthAndState(), MeasureSpec.makeMeasureSpec(currentHeight, MeasureSpec.EXACTLY));
            }
        }
    }
}
