package com.bilibili.music.app.ui.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The music search bar: one query field. Text changes and submits (the keyboard's search or enter
 * key) go to the query listener, focus changes to both listeners, pre-IME keys to the key
 * listener. With pop-key on, focusing the field shows the keyboard.
 */
public class MusicSearchView extends LinearLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);

        boolean handleQueryChange(String keyword);

        void onSearchFocusChanged(boolean focus);
    }

    public interface OnKeyPreImeListener {
        boolean onKeyPreIme(int keyCode, KeyEvent event);

        void onFocusChange(boolean hasFocus);
    }

    private final EditText queryTextView;
    private OnQueryTextListener queryTextListener;
    private OnKeyPreImeListener keyPreImeListener;
    private boolean popKey = true;

    public MusicSearchView(Context context) {
        this(context, null);
    }

    public MusicSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        queryTextView = new EditText(context) {
            @Override
            public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                if (keyPreImeListener != null && keyPreImeListener.onKeyPreIme(keyCode, event)) {
                    return true;
                }
                return super.onKeyPreIme(keyCode, event);
            }
        };
        queryTextView.setSingleLine(true);
        queryTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(queryTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        queryTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (queryTextListener != null) {
                    queryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        queryTextView.setOnEditorActionListener((v, actionId, event) -> {
            if (queryTextListener != null) {
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                return queryTextListener.onQueryTextSubmit(v.getText().toString());
            }
            return false;
        });
        queryTextView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && popKey) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(queryTextView, 0);
                }
            }
            if (queryTextListener != null) {
                queryTextListener.onSearchFocusChanged(hasFocus);
            }
            if (keyPreImeListener != null) {
                keyPreImeListener.onFocusChange(hasFocus);
            }
        });
    }

    public EditText getQueryTextView() {
        return queryTextView;
    }

    public void setQuery(CharSequence query) {
        queryTextView.setText(query);
        if (query != null) {
            queryTextView.setSelection(query.length());
        }
    }

    public void setQueryHint(CharSequence hint) {
        queryTextView.setHint(hint);
    }

    /** Whether focusing the field shows the keyboard. */
    public void setPopKey(boolean popKey) {
        this.popKey = popKey;
    }

    /** Shows the bar collapsed: the field gives up focus and the keyboard is hidden. */
    public void iconify() {
        queryTextView.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(queryTextView.getWindowToken(), 0);
        }
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        queryTextView.clearFocus();
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.queryTextListener = listener;
    }

    public void setOnKeyPreImeListener(OnKeyPreImeListener listener) {
        this.keyPreImeListener = listener;
    }
}
