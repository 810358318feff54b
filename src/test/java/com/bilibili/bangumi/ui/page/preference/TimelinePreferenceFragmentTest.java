package com.bilibili.bangumi.ui.page.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimelinePreferenceFragmentTest {

    private static View showRow(FragmentActivity activity) {
        TimelinePreferenceFragment fragment = new TimelinePreferenceFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = fragment.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getChildCount());
        return list.getChildAt(0);
    }

    @Test
    public void theNightModeSwitchShowsPersistsAndIsReadBack() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String key = activity.getString(R.string.pref_timeline_night_mode_key);

        View row = showRow(activity);
        assertEquals(activity.getString(R.string.pref_timeline_night_mode_title),
                ((TextView) row.findViewById(android.R.id.title)).getText().toString());
        assertFalse(((Checkable) row.findViewById(android.R.id.checkbox)).isChecked());
        assertFalse(prefs.getBoolean(key, false));

        row.performClick();
        assertTrue(prefs.getBoolean(key, false));

        // a new screen starts from the stored value, and a second click turns it off again
        row = showRow(activity);
        assertTrue(((Checkable) row.findViewById(android.R.id.checkbox)).isChecked());
        row.performClick();
        assertFalse(prefs.getBoolean(key, true));
    }
}
