package com.bilibili.magicasakura.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bilibili.magicasakura.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.player.ThemeUtils;

@RunWith(RobolectricTestRunner.class)
public class TintWidgetsTest {

    /** The app's palette as a theme switch would install it: black becomes the theme's colour. */
    private static final class Palette implements ThemeUtils.ColorProvider {
        int themeColor;

        Palette(int themeColor) {
            this.themeColor = themeColor;
        }

        @Override
        public int getColor(Context context, int colorId) {
            int color = context.getResources().getColor(colorId, context.getTheme());
            return mapColor(context, color);
        }

        @Override
        public int mapColor(Context context, int color) {
            return color == Color.BLACK ? themeColor : color;
        }
    }

    @After
    public void clearPalette() {
        ThemeUtils.setColorProvider(null);
    }

    @Test
    public void themeChangeRetintsTheTextOfEveryTintableViewOfTheActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Palette palette = new Palette(Color.RED);
        ThemeUtils.setColorProvider(palette);
        LinearLayout root = new TintLinearLayout(activity);
        TintTextView title = new TintTextView(activity);
        title.setTextColorById(android.R.color.black);
        root.addView(title);
        activity.setContentView(root);
        assertEquals(Color.RED, title.getCurrentTextColor());

        palette.themeColor = Color.BLUE;
        ThemeUtils.updateTheme(activity);

        assertEquals(Color.BLUE, title.getCurrentTextColor());
    }

    @Test
    public void aLayoutsBackgroundTintFromItsAttributesFollowsTheTheme() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Palette palette = new Palette(Color.RED);
        ThemeUtils.setColorProvider(palette);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.backgroundTint, "@android:color/black").build();
        TintFrameLayout layout = new TintFrameLayout(activity, attrs);
        assertEquals(Color.RED, layout.getBackgroundTintList().getDefaultColor());

        palette.themeColor = Color.BLUE;
        layout.tint();
        assertEquals(Color.BLUE, layout.getBackgroundTintList().getDefaultColor());
    }
}
