package tv.danmaku.bili.widget.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;

import tv.danmaku.bili.widget.WidgetResources;

/**
 * A settings row's divider attributes (allowDividerAbove, allowDividerBelow), read with the row
 * and applied to its view holder each time it is bound. An attribute the row leaves out keeps what
 * the list decided.
 */
class PreferenceHelper {

    private Boolean allowDividerAbove;
    private Boolean allowDividerBelow;

    void obtainAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, WidgetResources.Styleable.BLPreference, defStyleAttr, defStyleRes);
        if (a.hasValue(WidgetResources.Styleable.BLPreference_allowDividerAbove)) {
            allowDividerAbove = a.getBoolean(WidgetResources.Styleable.BLPreference_allowDividerAbove, true);
        }
        if (a.hasValue(WidgetResources.Styleable.BLPreference_allowDividerBelow)) {
            allowDividerBelow = a.getBoolean(WidgetResources.Styleable.BLPreference_allowDividerBelow, true);
        }
        a.recycle();
    }

    void bindViewHolder(Preference preference, PreferenceViewHolder holder) {
        if (allowDividerAbove != null) {
            holder.setDividerAllowedAbove(allowDividerAbove);
        }
        if (allowDividerBelow != null) {
            holder.setDividerAllowedBelow(allowDividerBelow);
        }
    }
}
