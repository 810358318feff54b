/*
 * Entry row for a radio group that reads radio entries, values, summaries and a default from XML.
 * It shows the summary of whatever value is persisted under its key, and stores nothing itself.
 * getSummary looks up the persisted string, or the radioDefaultValue attribute when nothing is
 * stored, in entryValues. It returns the summary at that index, or the entry title when there is
 * no summary.
 */
package tv.danmaku.bili.widget.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import tv.danmaku.bili.widget.WidgetResources;

public class BLRadioGroupEntrancePreference extends BLPreference {

    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private CharSequence[] entrySummaries;
    private String defaultValue;

    public BLRadioGroupEntrancePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public BLRadioGroupEntrancePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray styles = context.obtainStyledAttributes(attrs, WidgetResources.Styleable.RadioGroupPreference, 0, 0);
        if (styles != null) {
            defaultValue = styles.getString(WidgetResources.Styleable.RadioGroupPreference_radioDefaultValue);
            entries = styles.getTextArray(WidgetResources.Styleable.RadioGroupPreference_radioEntries);
            entryValues = styles.getTextArray(WidgetResources.Styleable.RadioGroupPreference_radioEntryValues);
            entrySummaries = styles.getTextArray(WidgetResources.Styleable.RadioGroupPreference_radioEntrySummaries);
            styles.recycle();
        }
    }

    @Override
    public CharSequence getSummary() {
        // Computed on every call rather than cached, so each rebind shows the value last persisted
        // under this key.
        return findSummaryForValue(getPersistedString(defaultValue));
    }

    private CharSequence findSummaryForValue(String value) {
        // Null when there is no value, no entryValues, or neither summaries nor entries. Because
        // && binds tighter than ||, the last test needs both arrays to be null.
        if (value == null || entryValues == null || entrySummaries == null && entries == null) {
            return null;
        }
        int valueIndex = -1;
        // The first exact match wins; e.g. value "1" with entryValues {"0","1"} gives index 1.
        for (int i = 0; i < entryValues.length; i++) {
            if (TextUtils.equals(value, entryValues[i])) {
                valueIndex = i;
                break;
            }
        }
        if (valueIndex < 0) {
            return null;
        }

        String sumString = null;
        if (entrySummaries != null && valueIndex < entrySummaries.length
                && entrySummaries[valueIndex] != null) {
            sumString = entrySummaries[valueIndex].toString();
        }
        // Falls back to the entry title when the summary array is missing, too short or null at
        // that index; e.g. one summary and index 1 use entries[1].
        if (sumString == null && entries != null && valueIndex < entries.length
                && entries[valueIndex] != null) {
            sumString = entries[valueIndex].toString();
        }
        // Still null when neither array has a non-null element at that index.
        return sumString;
    }
}
