/*
 * Reads blMinApi, blMaxApi and blShouldHideWhenDisabled from the XML attributes during
 * construction. It applies the API range check right away, and again after the initial value is
 * set and after every dependency change. A containing BLPreferenceCategory can drop it through
 * shouldHide().
 */
package tv.danmaku.bili.widget.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import tv.danmaku.bili.widget.WidgetResources;

/**
 * Check box whose setEnabled(true)/setEnabled(false) choice follows an inclusive API range; shouldHide() reports
 * true only when blShouldHideWhenDisabled is set and isEnabled() is false.
 */
public class BLCheckBoxPreference extends CheckBoxPreference implements Hideable {

    /**
     * The Integer.MIN_VALUE and MAX_VALUE defaults leave a side with no attribute open; e.g. only
     * blMinApi 21 enables the box on SDK 21 and above.
     */
    private int minApi = Integer.MIN_VALUE;
    private int maxApi = Integer.MAX_VALUE;
    private boolean hideWhenDisabled = false;

    public BLCheckBoxPreference(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    public BLCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray styles = context.obtainStyledAttributes(attrs, WidgetResources.Styleable.BLCheckBoxPreference, defStyleAttr, 0);
        if (styles != null) {
            minApi = styles.getInteger(WidgetResources.Styleable.BLCheckBoxPreference_blMinApi, Integer.MIN_VALUE);
            maxApi = styles.getInteger(WidgetResources.Styleable.BLCheckBoxPreference_blMaxApi, Integer.MAX_VALUE);
            hideWhenDisabled = styles.getBoolean(WidgetResources.Styleable.BLCheckBoxPreference_blShouldHideWhenDisabled, false);
            styles.recycle();

            // Runs during construction so the enabled state is already set before
            // onSetInitialValue is called.
            updateEnabledState();
        }
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        super.onSetInitialValue(restoreValue, defaultValue);
        updateEnabledState();
    }

    private void updateEnabledState() {
        if (!isApiSupported()) {
            setEnabled(false);
        } else {
            setEnabled(true);
        }
    }

    public boolean isApiSupported() {
        // Compares against the running device's SDK_INT; e.g. minApi 21 and maxApi 23 give true on
        // SDK 23 and false on SDK 24.
        return Build.VERSION.SDK_INT >= minApi && Build.VERSION.SDK_INT <= maxApi;
    }

    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependents) {
        super.onDependencyChanged(dependency, disableDependents);
        // Re-applies the API range choice to setEnabled after super has recorded the dependency's
        // state.
        updateEnabledState();
    }

    @Override
    public boolean shouldHide() {
        return hideWhenDisabled && !isEnabled();
    }
}
