package com.bilibili.bplus.im.communication;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.player.AppResources9;

/**
 * The friend search box laid over the top of the message center: the keyword typed is handed on
 * when the keyboard's search key is pressed; dismissOnSearch closes the box then.
 */
public class SearchPopupWindow extends PopupWindow {
    private final boolean dismissOnSearch;
    private OnSearchListener onSearchListener;

    public interface OnSearchListener {
        void onSearch(String keyword);
    }

    public SearchPopupWindow(Activity activity, boolean dismissOnSearch) {
        super(activity);
        this.dismissOnSearch = dismissOnSearch;
        final EditText input = new EditText(activity);
        input.setHint(AppResources9.StringRes.im_search_hint);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String keyword = input.getText().toString().trim();
                if (keyword.length() == 0) return false;
                if (onSearchListener != null) onSearchListener.onSearch(keyword);
                if (SearchPopupWindow.this.dismissOnSearch) dismiss();
                return true;
            }
        });
        setContentView(input);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.onSearchListener = listener;
    }
}
