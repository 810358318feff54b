/*
 * Plain preference whose extra XML attributes are read into a PreferenceHelper at construction and
 * applied to the view each time it is bound. The shorter constructors chain into the four-argument
 * one. The two-argument constructor passes both the library and the platform preferenceStyle
 * attributes to StyleResolver.resolveAttr to choose defStyleAttr.
 */
package tv.danmaku.bili.widget.preference;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;

import tv.danmaku.bili.widget.WidgetResources;

public class BLPreference extends Preference {

    private PreferenceHelper helper;

    public BLPreference(Context context) {
        this(context, null);
    }

    public BLPreference(Context context, AttributeSet attrs) {
        this(context, attrs, StyleResolver.resolveAttr(context, (WidgetResources.AttrIds.preferenceStyle),
                android.R.attr.preferenceStyle));
    }

    public BLPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BLPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The helper is created here, after super; onBindViewHolder relies on it being non-null.
        initHelper(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initHelper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        helper = new PreferenceHelper();
        helper.obtainAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Runs after super, so the helper works on a view the base class has already filled.
        helper.bindViewHolder(this, holder);
    }
}
