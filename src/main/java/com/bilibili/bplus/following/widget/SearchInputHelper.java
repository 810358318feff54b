/*
 * Wires an EditText, a clear button and a cancel button into a search box, and the constructor
 * binds everything at once. Typing toggles the clear button and reports each edit to the search
 * listener. The keyboard's search action hides the keyboard and reports the text, and the keyboard
 * is opened 200 ms after construction. Listeners may be set after construction because each
 * callback reads the fields when it fires, and clicks are routed by view id through onClick.
 */
package com.bilibili.bplus.following.widget;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.AppResources8;
import app.player.KeyboardUtils;

// 要求 clearButton 和 cancelButton 支持 android:id 识别，可以是 ImageView/TexView 类型，可接受 OnClickListener
public class SearchInputHelper implements View.OnClickListener {
    public interface OnSearchListener {
        void onSearch(CharSequence key);
    }

    public interface OnCancelListener {
        void onCancel();
    }

    private final EditText searchInput;
    private final View clearButton;
    private final View cancelButton;
    @Nullable
    private OnSearchListener searchListener;
    @Nullable
    private OnCancelListener cancelListener;

    public SearchInputHelper(EditText input, View clear, View cancel) {
        searchInput = input;
        clearButton = clear;
        cancelButton = cancel;

        bindListeners();
    }

    public void setSearchListener(OnSearchListener listener) {
        searchListener = listener;
    }

    public void setCancelListener(OnCancelListener listener) {
        cancelListener = listener;
    }

    /**
     * Each view is null-checked separately; a null input means no text, IME or keyboard handling
     * at all.
     */
    private void bindListeners() {
        if (null != searchInput) {
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (null == clearButton) {
                        return;
                    }

                    if (TextUtils.isEmpty(s)) {
                        clearButton.setVisibility(View.GONE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Fires after every change, so the listener gets live updates, and clearing
                    // the field also reports an empty key.
                    if (searchListener != null) {
                        searchListener.onSearch(s);
                    }
                }
            });

            searchInput.setOnEditorActionListener((v, actionId, event) -> {
                // Returning true consumes the search action; any other action returns false so the
                // EditText keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideKeyboard(v);
                    if (searchListener != null) {
                        searchListener.onSearch(searchInput.getText());
                    }
                    return true;
                }

                return false;
            });

            // Runs on the main thread 200 ms later, whichever thread built the helper, and the
            // pending task holds searchInput until it runs.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                KeyboardUtils.showKeyboard(searchInput);
            }, 200);
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }

        if (clearButton != null) {
            clearButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id, not by the stored references, so any view with another id is
        // ignored.
        int id = v.getId();

        if (id == AppResources8.ViewIds.search_clear) {
            // Clearing goes through the TextWatcher, which hides the clear button and reports an
            // empty key.
            searchInput.setText("");
        } else if (id == AppResources8.ViewIds.cancel_search && cancelListener != null) {
            cancelListener.onCancel();
        }
    }
}
