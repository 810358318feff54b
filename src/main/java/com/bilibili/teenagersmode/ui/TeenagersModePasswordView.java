package com.bilibili.teenagersmode.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * The four-digit password entry: the listener hears the whole entry once four digits are in, and
 * that it is incomplete again when one is removed.
 */
public class TeenagersModePasswordView extends AppCompatEditText {

    public interface OnInputListener {
        void onComplete(String input);

        void onIncomplete();
    }

    private static final int LENGTH = 4;

    private OnInputListener listener;

    public TeenagersModePasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener == null) {
                    return;
                }
                if (s.length() == LENGTH) {
                    listener.onComplete(s.toString());
                } else {
                    listener.onIncomplete();
                }
            }
        });
    }

    public void setOnInputListener(OnInputListener listener) {
        this.listener = listener;
    }

    public void clearInput() {
        setText("");
    }
}
