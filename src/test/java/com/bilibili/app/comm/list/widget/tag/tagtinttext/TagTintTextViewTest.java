package com.bilibili.app.comm.list.widget.tag.tagtinttext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spanned;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TagTintTextViewTest {

    @Test
    public void aTagSpanLeadsTheTextInItsColours() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TagTintTextView view = new TagTintTextView(activity);
        view.createTagSpan()
                .setText("HOT")
                .setTextFillColor("#FFFF0000")
                .setBackgroundFillColor("#FF00FF00")
                .setContentText("Title")
                .display(false);

        CharSequence text = view.getText();
        assertEquals("HOT Title", text.toString());
        TagTextSpan[] spans = view.getTagSpans();
        assertNotNull(spans);
        assertEquals(1, spans.length);
        Spanned spanned = (Spanned) text;
        assertEquals(0, spanned.getSpanStart(spans[0]));
        assertEquals(3, spanned.getSpanEnd(spans[0]));
        assertEquals("HOT", spans[0].getParams().text.toString());
        assertEquals(Color.RED, spans[0].getParams().textColor.displayColor);
        assertEquals(Color.GREEN, spans[0].getParams().backgroundColor.displayColor);
    }
}
