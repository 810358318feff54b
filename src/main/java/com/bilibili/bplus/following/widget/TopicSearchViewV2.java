/*
 * Search bar built from its own inflated layout, with the same wiring of parts. The edit field,
 * clear view and cancel view go to a SearchInputHelper that takes the search and cancel listeners.
 * A back view forwards clicks to an optional OnBackListener. Clearing focus hides the soft
 * keyboard and blocks focus requests for the duration.
 */
package com.bilibili.bplus.following.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import common.AppResources;
import app.player.KeyboardUtils;

import com.bilibili.magicasakura.widgets.TintLinearLayout;

public class TopicSearchViewV2 extends TintLinearLayout {

    private SearchInputHelper searchController;
    private View backView, cancelView;
    private OnBackListener backListener;
    private boolean suppressFocus;

    private EditText searchEdit;

    public TopicSearchViewV2(Context context) {
        this(context, null);
    }

    public TopicSearchViewV2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicSearchViewV2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must define the search edit, clear, cancel and back ids looked up below, or
        // the casts and listener calls fail.
        LayoutInflater.from(context).inflate(AppResources.Layouts.view_topic_searchv2, this, true);
        setOrientation(HORIZONTAL);
        searchEdit = (EditText) findViewById(AppResources.ViewIds.search_edit);
        cancelView = findViewById(AppResources.ViewIds.cancel_search);
        searchController = new SearchInputHelper(searchEdit, findViewById(AppResources.ViewIds.search_clear), cancelView);

        backView = findViewById(AppResources.ViewIds.back_search);
        // Clicks are ignored while no back listener is set.
        backView.setOnClickListener(v -> {
            if (backListener != null)
                backListener.onBack();
        });
    }

    public EditText getSearchEdit() {
        return searchEdit;
    }

    public View getBackView() {
        return backView;
    }

    public View getCancelView() {
        return cancelView;
    }

    @Override
    public void clearFocus() {
        // While the flag is set, requestFocus returns false, so the focus hand-off inside
        // super.clearFocus cannot put focus back into this bar.
        suppressFocus = true;
        // The keyboard is hidden against the focused child before focus is cleared, while that
        // child is still known.
        KeyboardUtils.hideSoftInput(getContext(), getFocusedChild(), InputMethodManager.HIDE_NOT_ALWAYS);
        super.clearFocus();
        suppressFocus = false;
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return suppressFocus ? false : super.requestFocus(direction, previouslyFocusedRect);
    }

    public void setSearchChangeLisnter(SearchInputHelper.OnSearchListener listener) {
        searchController.setSearchListener(listener);

    }

    /**
     * 设置是否要含有退出按钮
     */
    public void setBackable(boolean backable) {
        // Only hides the back and cancel views. Calling it with true leaves their visibility
        // unchanged.
        if (!backable) {
            backView.setVisibility(GONE);
            cancelView.setVisibility(GONE);
        }
    }

    public void setCancelListener(SearchInputHelper.OnCancelListener listener) {
        searchController.setCancelListener(listener);
    }

    public void setBackListener(OnBackListener listener) {
        backListener = listener;
    }

    public interface OnBackListener {
        void onBack();
    }
}
