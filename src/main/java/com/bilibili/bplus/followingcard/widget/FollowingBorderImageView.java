/*
 * Shows a Fresco image with a rounded border whose color comes from a color resource. The
 * constructor reads the border color resource and width from the GenericDraweeHierarchy
 * attributes, then calls tint(). Each later tint() looks the resource up again and rebuilds the
 * border, so the border color follows theme changes.
 */
package com.bilibili.bplus.followingcard.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.magicasakura.widgets.Tintable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;

public class FollowingBorderImageView extends AllDayImageView implements Tintable {
    private int borderColorRes;
    private float borderWidth;

    public FollowingBorderImageView(Context context) {
        this(context, null);
    }

    public FollowingBorderImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowingBorderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, FollowingCardR.pagePath.GenericDraweeHierarchy);
        // A value of 0 means no border attribute was set, and tint() then returns without touching
        // the hierarchy.
        borderColorRes = a.getResourceId(FollowingCardR.pagePath.GenericDraweeHierarchy_roundingBorderColor, 0);
        // getDimension gives pixels, so setRoundingBorder receives the width already scaled for
        // the screen density.
        borderWidth = a.getDimension(FollowingCardR.pagePath.GenericDraweeHierarchy_roundingBorderWidth, 0);
        a.recycle();
        tint();
    }

    public void setRoundingBorder(int color, float width) {
        GenericDraweeHierarchy hierarchy = getHierarchy();
        // In the layout editor preview the rounding is cleared and no border is drawn.
        if (isInEditMode()) {
            hierarchy.setRoundingParams((RoundingParams) null);
            return;
        }
        // Existing rounding params are reused so that corner settings already on the hierarchy
        // survive, and only the border and rounding method change.
        RoundingParams params = hierarchy.getRoundingParams();
        if (params == null) {
            params = new RoundingParams();
        }
        params.setBorder(color, width);
        params.setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY);
        hierarchy.setRoundingParams(params);
    }

    @Override
    public void tint() {
        if (borderColorRes == 0) {
            return;
        }
        setRoundingBorder(getResources().getColor(borderColorRes), borderWidth);
    }
}
