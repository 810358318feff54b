package com.bilibili.app.comm.supermenu.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.danmaku.bili.R;

@RunWith(RobolectricTestRunner.class)
public class MenuItemViewTest {

    private static GradientDrawable icon(int width, int height) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(width, height);
        return drawable;
    }

    /** A share menu item scales its icon to fit the box its layout gives, keeping the icon's shape. */
    @Test
    public void iconFitsTheBoxFromTheLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.share_platform_icon_width, "24px")
                .addAttribute(R.attr.share_platform_icon_height, "32px")
                .build();
        MenuItemView item = new MenuItemView(activity, attrs);

        item.setTopIcon(icon(48, 48));

        assertEquals(new Rect(0, 0, 24, 24), item.getCompoundDrawables()[1].getBounds());
    }

    /** Without a box the icon keeps its own size. */
    @Test
    public void iconKeepsItsSizeWithoutABox() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MenuItemView item = new MenuItemView(activity);

        item.setTopIcon(icon(48, 40));

        assertEquals(new Rect(0, 0, 48, 40), item.getCompoundDrawables()[1].getBounds());
    }
}
