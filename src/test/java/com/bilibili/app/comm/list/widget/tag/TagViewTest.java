package com.bilibili.app.comm.list.widget.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.player.TagParams;

@RunWith(RobolectricTestRunner.class)
public class TagViewTest {

    private static int measuredWidth(TagView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        return view.getMeasuredWidth();
    }

    @Test
    public void aBadgeShowsItsTextAndHidesWithoutOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TagView badge = new TagView(activity);
        badge.setVisibility(View.GONE);
        badge.setTagTextSize(20);

        badge.createTagParams().setText("NEW").setTextFillColor("#FFFF0000").setBackgroundFillColor("#FF00FF00").show();
        assertEquals(View.VISIBLE, badge.getVisibility());
        int shortWidth = measuredWidth(badge);
        assertTrue(shortWidth > 0);

        badge.createTagParams().setText("A NEWER BADGE").show();
        assertTrue(measuredWidth(badge) > shortWidth);

        badge.createTagParams().setText(null).show();
        assertEquals(View.GONE, badge.getVisibility());
    }

    /** A border colour given in the layout colours the tag's border and leaves its fill alone. */
    @Test
    public void aLayoutsBorderColourGoesToTheBorder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(app.R.attr.tag_text, "NEW")
                .addAttribute(app.R.attr.tag_borderColor, "@android:color/holo_red_dark")
                .build();
        TagParams params = new TagView(activity, attrs).createTagParams().releaseTagParams();
        assertEquals(android.R.color.holo_red_dark, params.borderColor.colorResId);
        assertEquals(new TagParams().backgroundColor.colorResId, params.backgroundColor.colorResId);
    }
}
