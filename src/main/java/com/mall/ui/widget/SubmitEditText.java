package com.mall.ui.widget;

import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.R;

/**
 * One input row of the mall's order forms (a field of the address form, a buyer's details): its
 * text field, with the label as the hint, and a clear button that shows while the field holds text.
 * A field marked as wrong shows its hint in the error colour until it is typed into.
 */
public class SubmitEditText implements View.OnClickListener {

    public interface FocusListener {
        void onFocusChange2(View view, boolean hasFocus);
    }

    protected final View view;
    protected final EditText editText;
    protected final View clearView;
    private FocusListener focusListener;

    public SubmitEditText(View view) {
        this.view = view;
        this.editText = (EditText) view.findViewById(R.id.submit_edit_text);
        this.clearView = view.findViewById(R.id.submit_edit_clear);
        clearView.setOnClickListener(this);
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            updateClearButton();
            if (focusListener != null) {
                focusListener.onFocusChange2(v, hasFocus);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearError();
                updateClearButton();
            }
        });
        updateClearButton();
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public void setFocusListener(FocusListener listener) {
        this.focusListener = listener;
    }

    public void setMaxLength(int length) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setTextAndHint(String text, String hint) {
        editText.setText(text);
        editText.setHint(hint);
        clearError();
    }

    public String getText() {
        return editText.getText().toString();
    }

    /** Hides the line under the row (the last row of a form). */
    public void hideBottomLine() {
        view.findViewById(R.id.submit_edit_bottom_line).setVisibility(View.GONE);
    }

    /** Marks the field as wrong. */
    public void showError() {
        editText.setHintTextColor(ContextCompat.getColor(view.getContext(), R.color.mall_submit_edit_error));
    }

    private void clearError() {
        editText.setHintTextColor(ContextCompat.getColor(view.getContext(), R.color.mall_submit_edit_hint));
    }

    private void updateClearButton() {
        clearView.setVisibility(TextUtils.isEmpty(editText.getText()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == clearView) {
            editText.setText("");
            onClearClicked();
        } else {
            onExtraClick(v);
        }
    }

    /** A click on the row's other views (a field that isn't typed into). */
    public void onExtraClick(View view) {
    }

    /** The field was cleared with its clear button. */
    public void onClearClicked() {
    }
}
