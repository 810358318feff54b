/*
 * Search bar view built from an inflated layout. It hands the edit field, the clear view and the
 * cancel view to a SearchInputHelper, which receives the search and cancel listeners passed in
 * later. A back view forwards its clicks to an optional OnBackListener. When focus is cleared it
 * hides the soft keyboard and refuses focus requests until clearing finishes, so focus does not
 * land straight back in the bar.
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

public class TopicSearchView extends TintLinearLayout {

    private SearchInputHelper searchController;
    private View backView, cancelView;
    private OnBackListener backListener;
    private boolean suppressFocus;

    private EditText searchEdit;

    public TopicSearchView(Context context) {
        this(context, null);
    }

    public TopicSearchView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicSearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context)
                .inflate(AppResources.Layouts.view_topic_search, this, true);
        setOrientation(HORIZONTAL);
        // The layout must define the edit, clear, cancel and back ids, or the later casts and
        // listener calls fail.
        searchEdit = (EditText) findViewById(AppResources.ViewIds.search_edit);

        cancelView = findViewById(AppResources.ViewIds.cancel_search);
        searchController = new SearchInputHelper(searchEdit, findViewById(AppResources.ViewIds.search_clear), cancelView);

        backView = findViewById(AppResources.ViewIds.back_search);
        // A click with no listener set does nothing.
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
        // The flag makes requestFocus refuse while super.clearFocus runs, so focus handed on
        // during the clear is not taken back by this bar. The flag is reset afterwards.
        suppressFocus = true;
        // The keyboard is hidden using the child that still holds focus, before super.clearFocus
        // drops it.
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
        // Only hides the back and cancel views. Passing true does not make them visible again.
        if (!backable) {
            backView.setVisibility(GONE);
            cancelView.setVisibility(GONE);
        }
    }

    public void setCancelListener(SearchInputHelper.OnCancelListener listener){
        searchController.setCancelListener(listener);
    }

    public void setBackListener(OnBackListener listener) {
        backListener = listener;
    }

    public interface OnBackListener {
        void onBack();
    }
}
