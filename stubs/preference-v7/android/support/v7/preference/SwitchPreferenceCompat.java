/*
 * Stand-in for preference-v7's SwitchPreferenceCompat (see Preference): a TwoStatePreference shown
 * with the support library's SwitchCompat.
 */
package android.support.v7.preference;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;

public class SwitchPreferenceCompat extends TwoStatePreference {

    public SwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SwitchPreferenceCompat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchPreferenceCompat(Context context) {
        this(context, null);
    }

    @Override
    View createWidget(Context context) {
        return unclickable(new SwitchCompat(context));
    }
}
