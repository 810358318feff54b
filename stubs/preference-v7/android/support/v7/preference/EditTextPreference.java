/*
 * Stand-in for preference-v7's EditTextPreference (see Preference): a text value; a click opens a
 * dialog with an edit box, and the text, if the change listener takes it, is persisted.
 */
package android.support.v7.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextPreference extends Preference {

    private String text;

    public EditTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public EditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public EditTextPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTextPreference(Context context) {
        this(context, null);
    }

    public String getText() {
        return text;
    }

    void setText(String text) {
        boolean changed = !TextUtils.equals(this.text, text);
        this.text = text;
        persistString(text);
        if (changed) {
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        }
    }

    @Override
    public boolean shouldDisableDependents() {
        return TextUtils.isEmpty(text) || super.shouldDisableDependents();
    }

    @Override
    protected void onClick() {
        super.onClick();
        final EditText edit = new EditText(getContext());
        edit.setText(text);
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setView(edit)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String value = edit.getText().toString();
                    if (callChangeListener(value)) {
                        setText(value);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        setText(restoreValue ? getPersistedString(text) : (String) defaultValue);
    }
}
