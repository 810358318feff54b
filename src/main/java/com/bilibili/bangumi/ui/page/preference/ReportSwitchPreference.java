/*
 * A switch preference that reports each toggle as a paired event when its XML declares an event
 * id, an argument name, and the values to send for on and off. Each constructor reads those four
 * attributes. A change listener is attached only if all four are non-empty, and it sends the
 * string that matches the new boolean value.
 */
package com.bilibili.bangumi.ui.page.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.text.TextUtils;
import android.util.AttributeSet;

import common.EventReporter;
import common.R;

public class ReportSwitchPreference extends SwitchPreferenceCompat {
    /**
     * Set once during construction; the change listener reads these fields each time the switch is
     * toggled.
     */
    private String reportEventId;
    private String reportArg;
    private String trueValue;
    private String falseValue;

    public ReportSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    public ReportSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public ReportSwitchPreference(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    private void initAttributes(final Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ReportSwitchPreference, defStyle, 0);
        if (a == null) {
            return;
        }
        reportEventId = a.getString(R.styleable.ReportSwitchPreference_report_event_id);
        reportArg = a.getString(R.styleable.ReportSwitchPreference_report_arg);
        trueValue = a.getString(R.styleable.ReportSwitchPreference_true_value);
        falseValue = a.getString(R.styleable.ReportSwitchPreference_false_value);
        if (hasAllReportValues()) {
            setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Returning true lets the new checked state be kept. For example, switching on
                    // sends trueValue for reportArg under reportEventId.
                    EventReporter.pairEvents.reportPairEvent(context, reportEventId,
                            reportArg,
                            (Boolean) newValue ? trueValue : falseValue);
                    return true;
                }
            });
        }
        // Recycling returns the typed array for reuse, so it must come after all the getString
        // reads.
        a.recycle();
    }

    /**
     * A null or empty value in any of the four attributes turns reporting off for this preference.
     */
    private boolean hasAllReportValues() {
        return !TextUtils.isEmpty(reportEventId) &&
                !TextUtils.isEmpty(reportArg) &&
                !TextUtils.isEmpty(trueValue) &&
                !TextUtils.isEmpty(falseValue);
    }
}
