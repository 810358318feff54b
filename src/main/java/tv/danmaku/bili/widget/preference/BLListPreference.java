/*
 * List preference that maps each entry index to an optional summary and an optional "disable
 * dependents" flag, both from XML arrays. It is enabled only inside an inclusive API range and
 * while no dependency has disabled it. onSetInitialValue syncs the summary, dependents and enabled
 * state from the stored value. A click installs a change listener that sends each chosen value
 * through onEntryChanged to setValueIndexInternal, which updates the summary, notifies dependents
 * and re-evaluates enabled. The dependencyDisabled flag is shared between onDependencyChanged and
 * updateEnabledState.
 */
package tv.danmaku.bili.widget.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;

import tv.danmaku.bili.widget.WidgetResources;

public class BLListPreference extends ListPreference implements Hideable {


    private int minApi = Integer.MIN_VALUE;
    private int maxApi = Integer.MAX_VALUE;

    private boolean hideWhenDisabled = false;
    /**
     * Summary per entry index; a null array, or an index past its end, falls back to the entry
     * titles.
     */
    private CharSequence[] entrySummaries;
    /**
     * Per entry index, an integer string whose non-zero value makes choosing that entry disable
     * dependents.
     */
    private CharSequence[] entryDisableValues;

    /**
     * Set in onDependencyChanged and checked before the API range in updateEnabledState.
     */
    private boolean dependencyDisabled = false;

    public BLListPreference(Context context) {
        super(context);
        loadAttributes(context, null);
    }

    public BLListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }


    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray styles = context.obtainStyledAttributes(attrs, WidgetResources.Styleable.BLListPreference, 0, 0);
        if (styles != null) {
            entrySummaries = styles.getTextArray(WidgetResources.Styleable.BLListPreference_blEntrySummaries);
            entryDisableValues = styles.getTextArray(WidgetResources.Styleable.BLListPreference_blEntryShouldDisableDependentsOnValues);
            minApi = styles.getInteger(WidgetResources.Styleable.BLListPreference_blMinApi, Integer.MIN_VALUE);
            maxApi = styles.getInteger(WidgetResources.Styleable.BLListPreference_blMaxApi, Integer.MAX_VALUE);
            hideWhenDisabled = styles.getBoolean(WidgetResources.Styleable.BLCheckBoxPreference_blShouldHideWhenDisabled, false);
            styles.recycle();

            updateEnabledState();
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
        // Done on each click, so a listener set by other code after construction gets wrapped
        // rather than replaced.
        ensureChangeListener();
    }

    // Makes sure entry changes reach onEntryChanged, keeping any listener already set.
    private void ensureChangeListener() {
        // With no listener, an always-accepting one forwards the new value. An existing listener
        // that is not a ChainedChangeListener is wrapped so it still decides first.
        if (getOnPreferenceChangeListener() == null) {
            setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    onEntryChanged(preference, newValue);
                    return true;
                }
            });
        } else if (!(getOnPreferenceChangeListener() instanceof ChainedChangeListener)) {
            setOnPreferenceChangeListener(new ChainedChangeListener(getOnPreferenceChangeListener()));
        }
    }

    /**
     * Runs inside the change listener, before ListPreference stores the value, so the summary and
     * dependents follow the choice at once.
     */
    private void onEntryChanged(Preference preference, Object newValue) {
        if (preference instanceof ListPreference && newValue instanceof String) {
            // Non-String values are ignored; a negative index from findIndexOfValue is dropped by
            // setValueIndexInternal.
            setValueIndexInternal(((ListPreference) preference).findIndexOfValue(String.valueOf(newValue)));
        }
    }

    private class ChainedChangeListener implements Preference.OnPreferenceChangeListener {

        private Preference.OnPreferenceChangeListener wrappedListener;

        public ChainedChangeListener(Preference.OnPreferenceChangeListener listener) {
            wrappedListener = listener;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (wrappedListener != null && !wrappedListener.onPreferenceChange(preference, newValue)) {
                return false;
            }
            // The wrapped listener runs first; when it accepts the value, this listener returns true.
            onEntryChanged(preference, newValue);
            return true;
        }
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        super.onSetInitialValue(restoreValue, defaultValue);
        // Order matters: summary, then dependents, then the setEnabled(true)/setEnabled(false) choice, all after
        // super.onSetInitialValue so they read the value getValue() holds afterwards.
        syncSummaryToValue();
        updateDependentsState();
        updateEnabledState();
    }

    /**
     * Leaves the stored value alone; it sets the summary for the index, tells dependents whether
     * that entry disables them and re-checks the enabled state. A negative index does nothing.
     */
    protected void setValueIndexInternal(int index) {
        if (index >= 0) {
            // A summary array shorter than the entries falls back to getEntries() for the rest, e.g. 2
            // summaries with index 3 uses getEntries()[3].
            if (entrySummaries != null && index < entrySummaries.length) {
                setSummary(entrySummaries[index]);
            } else {
                setSummary(getEntries()[index]);
            }
            notifyDependencyChange(isDisablingValue(index));
            updateEnabledState();
        }
    }

    /**
     * Linear search of getEntryValues() for getValue(); the first equal element wins, and -1 means
     * no value, no values array or no match.
     */
    public int findSelectedIndex() {
        final CharSequence[] optionValues = getEntryValues();
        final String content = getValue();
        if (optionValues != null && content != null) {
            for (int i = 0; i < optionValues.length; i++) {
                if (TextUtils.equals(content, optionValues[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void updateEnabledState() {
        // A disabling dependency takes precedence over the API range.
        if (dependencyDisabled) {
            setEnabled(false);
        } else if (!isApiSupported()) {
            setEnabled(false);
        } else {
            setEnabled(true);
        }
    }

    public boolean isApiSupported() {
        // Inclusive at both ends; e.g. blMaxApi 22 alone gives false on SDK 23.
        return Build.VERSION.SDK_INT >= minApi && Build.VERSION.SDK_INT <= maxApi;
    }

    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependents) {
        super.onDependencyChanged(dependency, disableDependents);
        // Stored so that later updateEnabledState calls, from a value change or the initial value,
        // keep the dependency's effect.
        dependencyDisabled = disableDependents;
        updateEnabledState();
    }

    private void syncSummaryToValue() {
        int index = findSelectedIndex();
        // With no matching value the summary is left as it was.
        if (index >= 0) {
            if (entrySummaries != null && index < entrySummaries.length) {
                setSummary(entrySummaries[index]);
            } else {
                setSummary(getEntries()[index]);
            }
        }
    }

    @Override
    public boolean shouldDisableDependents() {
        int index = findSelectedIndex();
        // With no selection, dependents are not disabled.
        if (index < 0) {
            return false;
        }
        return isDisablingValue(index);
    }

    public void updateDependentsState() {
        // Called from onSetInitialValue so dependents match the restored value.
        notifyDependencyChange(shouldDisableDependents());
    }

    private boolean isDisablingValue(int index) {
        boolean disabled = false;
        if (entryDisableValues != null && index < entryDisableValues.length) {
            CharSequence disableValue = entryDisableValues[index];
            if (disableValue != null) {
                try {
                    // E.g. "1" or "-1" gives true and "0" gives false. A non-numeric string, a
                    // null element or an index past the array's end gives false.
                    disabled = Integer.parseInt(disableValue.toString()) != 0;
                } catch (NumberFormatException ignore) {
                }
            }
        }
        return disabled;
    }

    @Override
    public boolean shouldHide() {
        // The attribute must be set, and isEnabled() must be false, whether from a dependency or
        // from the API range.
        return hideWhenDisabled && !isEnabled();
    }

}
