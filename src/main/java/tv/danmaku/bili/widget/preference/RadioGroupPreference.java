/*
 * Category that builds RadioButtonPreference children from its XML entries, entryValues and
 * entrySummaries when it is attached to the hierarchy. It stores the selected button's value as a
 * String under its own key. A selection comes either from selectValue or from a click. The
 * optional RadioChangeInterceptor can consume a click, and the change listener can veto either
 * path. An accepted value unchecks the other buttons, checks the chosen one and is persisted. The
 * initial value, the restored instance state and the attribute default all go through selectValue.
 */
package tv.danmaku.bili.widget.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.player.PreferenceResources;

public class RadioGroupPreference extends PreferenceCategory implements Preference.OnPreferenceClickListener {

    private String defaultValue;
    private CharSequence[] entries;
    private CharSequence[] entryValues;

    private CharSequence[] entrySummaries;

    /**
     * Consulted only for clicks, and before the change listener; selectValue does not ask it.
     */
    private RadioChangeInterceptor radioChangeListener;

    public RadioGroupPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public RadioGroupPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray styles = context.obtainStyledAttributes(attrs, PreferenceResources.Styleable.RadioGroupPreference, 0, 0);
        if (styles != null) {
            defaultValue = styles.getString(PreferenceResources.Styleable.RadioGroupPreference_radioDefaultValue);
            entries = styles.getTextArray(PreferenceResources.Styleable.RadioGroupPreference_radioEntries);
            entryValues = styles.getTextArray(PreferenceResources.Styleable.RadioGroupPreference_radioEntryValues);
            entrySummaries = styles.getTextArray(PreferenceResources.Styleable.RadioGroupPreference_radioEntrySummaries);
            styles.recycle();
        }
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        // Without entries, no buttons are built and no value is selected.
        if (entries == null) {
            return;
        }
        int entryCount = entries.length;
        for (int i = 0; i < entryCount; i++) {
            final CharSequence entry = entries[i];
            // Empty titles are skipped, so some entry indices get no button.
            if (TextUtils.isEmpty(entry)) {
                continue;
            }
            RadioButtonPreference entryPreference = new RadioButtonPreference(getContext());
            entryPreference.setTitle(entry);
            // Buttons keep no checked state of their own in storage; the group's persisted string
            // is what re-checks them.
            entryPreference.setPersistent(false);

            // A button is added only when entryValues has an element at its index; otherwise the
            // button just created is dropped.
            if (entryValues == null) {
                continue;
            }
            if (i < entryValues.length) {
                final CharSequence entryValue = entryValues[i];
                // An empty value leaves groupValue null.
                if (!TextUtils.isEmpty(entryValue)) {
                    entryPreference.setGroupValue(entryValue.toString());
                }

                if (entrySummaries != null && i < entrySummaries.length) {
                    final CharSequence summary = entrySummaries[i];
                    if (!TextUtils.isEmpty(summary)) {
                        entryPreference.setSummary(summary);
                    }
                }
                addPreference(entryPreference);
            }
        }

        // If getPersistedString(defaultValue) cannot be selected, the attribute default is tried next.
        if (!selectValue(getPersistedString(defaultValue))) {
            selectValue(defaultValue);
        }
    }

    @Override
    protected boolean onPrepareAddPreference(Preference preference) {
        boolean added = false;
        // Only RadioButtonPreference children are accepted, and setOnPreferenceClickListener(this) is called only after super
        // accepts them.
        if (preference instanceof RadioButtonPreference && super.onPrepareAddPreference(preference)) {
            preference.setOnPreferenceClickListener(this);
            added = true;
        }
        return added;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference instanceof RadioButtonPreference) {
            RadioButtonPreference radioButton = (RadioButtonPreference) preference;
            String groupValue = radioButton.getGroupValue();
            // A true result consumes the click: the listener is not called, no check mark changes
            // and nothing is persisted.
            if (radioChangeListener != null && radioChangeListener.interceptSelection(this, radioButton)) {
                return true;
            }

            // Unlike selectValue, this path does no lookup and works on the clicked button
            // directly.
            if (shouldChangeValue(groupValue)) {
                uncheckOthers(radioButton);
                // The base check box's own click handling runs before this listener and toggles
                // the box, so the checked state is set explicitly here.
                radioButton.setChecked(true);
                persistString(groupValue);
                return true;
            }
        }
        return false;
    }

    private void uncheckOthers(RadioButtonPreference radioButton) {
        // Walks only the direct children.
        int count = getPreferenceCount();
        for (int i = 0; i < count; i++) {
            final Preference preference = getPreference(i);
            if (preference instanceof RadioButtonPreference && preference != radioButton) {
                ((RadioButtonPreference) preference).setChecked(false);
            }
        }
    }

    public RadioButtonPreference findByIndex(int radioIndex) {
        // Looks up by the decimal text of the index; e.g. 2 finds a button whose value is "2", not
        // the third child.
        return findByValue(String.valueOf(radioIndex));
    }

    public RadioButtonPreference findByValue(String groupValue) {
        int count = getPreferenceCount();
        for (int i = 0; i < count; i++) {
            Preference preference = getPreference(i);
            if (preference instanceof RadioButtonPreference) {
                RadioButtonPreference radioButton = (RadioButtonPreference) preference;
                String value = radioButton.getGroupValue();
                // Case-insensitive, and the first match wins; a null argument matches nothing.
                if (value != null && value.equalsIgnoreCase(groupValue)) {
                    return radioButton;
                }
            }
        }
        return null;
    }

    /**
     * Changes check marks only; the listener check and persistence are left to callers.
     */
    private boolean selectByValue(String groupValue) {
        RadioButtonPreference radioButton = findByValue(groupValue);
        if (radioButton == null) {
            return false;
        }
        uncheckOthers(radioButton);
        radioButton.setChecked(true);
        return true;
    }

    public String getCurrentValue() {
        // Reads the stored string rather than the check marks, falling back to the
        // radioDefaultValue attribute.
        return getPersistedString(defaultValue);
    }

    public boolean selectValue(String value) {
        // The listener is asked first, even when no button has this value; a veto or a missing
        // button returns false and skips persistString(value).
        if (shouldChangeValue(value) && selectByValue(value)) {
            persistString(value);
            return true;
        }
        return false;
    }

    private boolean shouldChangeValue(String value) {
        Preference.OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
        // Without a listener, every change is accepted.
        if (listener == null) {
            return true;
        }
        return listener.onPreferenceChange(this, value);
    }

    public void setRadioChangeListener(RadioChangeInterceptor radioChangeListener) {
        this.radioChangeListener = radioChangeListener;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Defaults are read as String, matching the cast in onSetInitialValue.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // The parameter shadows the field. A restore selects the stored string, with the attribute
        // default as fallback. Otherwise the value from onGetDefaultValue is selected, and a null
        // default selects nothing.
        selectValue(restoreValue ? getPersistedString(this.defaultValue) : (String) defaultValue);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        if (isPersistent()) {
            // If persistent, no state needs to be saved.
            return superState;
        }

        final SavedState savedState = new SavedState(superState);
        // Saves the value from getPersistedString(defaultValue).
        savedState.selectedValue = getCurrentValue();
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Exact class comparison, so only state written by this group's onSaveInstanceState is
        // unpacked; anything else goes to super unchanged.
        if (state != null && state.getClass().equals(SavedState.class)) {
            SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            // Goes through selectValue, so the listener can veto it and an accepted value is
            // persisted again.
            selectValue(savedState.selectedValue);
            return;
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Holds the selected value after the base state. The Parcel constructor must read fields in
     * the same order that writeToParcel writes them.
     */
    private static class SavedState extends BaseSavedState {

        private String selectedValue;

        public SavedState(Parcel source) {
            super(source);
            selectedValue = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(selectedValue);
        }

        /**
         * Parcelable needs this so the framework can rebuild a SavedState from a Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public SavedState(Parcelable superState) {
            super(superState);
        }
    }

    /**
     * Return true to take over a click; the group then changes nothing.
     */
    public interface RadioChangeInterceptor {

        boolean interceptSelection(RadioGroupPreference category, RadioButtonPreference selectedRadio);
    }
}
