package com.bilibili.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetLayoutTest {

    private static final class Sheet extends BottomSheetLayout<BottomSheetLayout.BottomSheetListener> {
        private final Activity host;

        Sheet(Activity activity) {
            super(activity);
            host = activity;
        }

        @Override
        protected void inflateFlexibleView(ViewGroup parent) {
            parent.addView(new View(getContext()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1000));
        }

        @Override
        protected void inflateFixedView(ViewGroup parent) {
            parent.addView(new View(getContext()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        }

        @Override
        protected Activity getActivity() {
            return host;
        }

        @Override
        protected int getPeekHeight() {
            return 200;
        }
    }

    @Test
    public void theShownSheetPeeksAndKeepsItsFixedBarAtTheWindowsBottom() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Sheet sheet = new Sheet(activity);
        sheet.onShow(activity.getWindow(), false);
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        int height = sheet.getHeight();
        assertTrue(height > 200);
        assertEquals(height - 200, sheet.bottomSheet.getTop());
        float fixedBottom = sheet.bottomSheet.getTop() + sheet.fixedContainer.getBottom()
                + sheet.fixedContainer.getTranslationY();
        assertEquals(height, fixedBottom, 0.5f);
        // the scrolling content is padded by the bar's height, so its end is not hidden under it
        assertEquals(50, sheet.flexibleContainer.getPaddingBottom());
    }
}
