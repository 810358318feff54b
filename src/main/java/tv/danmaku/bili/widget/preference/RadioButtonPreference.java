/*
 * Check box drawn with a radio-button layout that carries the string value it stands for in a
 * RadioGroupPreference. The group sets that value when building the buttons and reads it back on
 * click and on lookup.
 */
package tv.danmaku.bili.widget.preference;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.preference.CheckBoxPreference;
import android.util.AttributeSet;

import app.player.PreferenceResources;

public class RadioButtonPreference extends CheckBoxPreference {

    /**
     * Null when the group had no non-empty value for this entry, so findByValue never matches such
     * a button.
     */
    @Nullable
    private String groupValue;

    public RadioButtonPreference(Context context) {
        super(context);
        applyLayout();
    }

    public RadioButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyLayout();
    }

    private void applyLayout() {
        setLayoutResource(PreferenceResources.Layout.bili_view_preference_radio_button);
    }

    public void setGroupValue(String groupValue) {
        this.groupValue = groupValue;
    }

    @Nullable
    public String getGroupValue() {
        return groupValue;
    }
}
