package tv.danmaku.bili.widget.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.app.preferences.custom.BLPreference_PushInstruction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import tv.danmaku.bili.R;

@RunWith(RobolectricTestRunner.class)
public class BLPreferenceTest {

    private static PreferenceViewHolder rowHolder(Activity activity) {
        LinearLayout row = new LinearLayout(activity);
        TextView title = new TextView(activity);
        title.setId(android.R.id.title);
        row.addView(title);
        return ReflectionHelpers.callConstructor(PreferenceViewHolder.class, ClassParameter.from(android.view.View.class, row));
    }

    @Test
    public void aSettingsRowKeepsItsDividerAttributesWhenBound() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.title, "Push instructions")
                .addAttribute(R.attr.allowDividerBelow, "false")
                .build();
        BLPreference_PushInstruction row = new BLPreference_PushInstruction(activity, attrs);
        PreferenceViewHolder holder = rowHolder(activity);
        row.onBindViewHolder(holder);
        assertEquals("Push instructions", ((TextView) holder.findViewById(android.R.id.title)).getText().toString());
        assertFalse(holder.isDividerAllowedBelow());
        assertTrue(holder.isDividerAllowedAbove());

        // a row that names no divider attribute leaves the list's choice alone
        PreferenceViewHolder plain = rowHolder(activity);
        new BLPreference(activity).onBindViewHolder(plain);
        assertTrue(plain.isDividerAllowedBelow());
    }
}
