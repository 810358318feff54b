package tv.danmaku.bili.widget.preference;

import android.content.Context;
import android.support.v7.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * Adds no state; its only change is that getSummary() yields getText().
 */
public class BLEditTextPreference extends EditTextPreference {


    public BLEditTextPreference(Context context) {
        super(context);
    }

    public BLEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CharSequence getSummary() {
        return getText();
    }
}
