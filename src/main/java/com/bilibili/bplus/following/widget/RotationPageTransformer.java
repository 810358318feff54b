/*
 * Rotates pages about the vertical axis as a ViewPager scrolls, 30 degrees per page of offset,
 * with each page hinged on the edge nearest the centre.
 */
package com.bilibili.bplus.following.widget;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

public class RotationPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        // Pages at or left of centre hinge on their right edge, e.g. position -0.5 gives -15
        // degrees; pages beyond position 1 keep whatever rotation they last had.
        if (position <= 0){
            page.setPivotX(page.getMeasuredWidth());
            page.setPivotY(page.getMeasuredHeight() * 0.5f);
            page.setRotationY(30 * position);
        } else if (position <= 1) {
            page.setPivotX(0);
            page.setPivotY(page.getMeasuredHeight() * 0.5f);
            page.setRotationY(30 * position);
        }
    }
}
