package com.mall.ui.search;

import android.view.View;
import android.widget.TextView;

import app.player.R;

/**
 * The tip over a search list: loading, or nothing found for the word.
 */
public class SearchTipsHolder {

    private final TextView tipsView;

    public SearchTipsHolder(View view) {
        tipsView = (TextView) view;
    }

    public void showLoading() {
        show(R.string.mall_tips_loading);
    }

    public void showEmpty() {
        show(R.string.mall_search_empty_tips);
    }

    public void hide() {
        tipsView.setVisibility(View.GONE);
    }

    private void show(int text) {
        tipsView.setText(text);
        tipsView.setVisibility(View.VISIBLE);
    }
}
