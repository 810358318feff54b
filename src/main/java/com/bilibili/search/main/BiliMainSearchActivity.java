package com.bilibili.search.main;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.bilibili.lib.ui.BaseAppCompatActivity;
import com.bilibili.search.main.data.SearchPageStateModel;

import tv.danmaku.bili.R;
import tv.danmaku.bili.widget.SearchView;

/**
 * The search page: the search bar over the page's content. It opens with its "keyword" extra in
 * the bar; SearchRouter reopens it with a new keyword, which onNewIntent shows.
 */
public class BiliMainSearchActivity extends BaseAppCompatActivity
        implements SearchView.OnQueryTextListener, SearchView.OnKeyPreImeListener {

    private final SearchBarController searchBarController = new SearchBarController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_main_search);
        CameraConfigManager.INSTANCE.setSearchInputListener(this);
        searchBarController.bind(findViewById(R.id.search_bar_layout), v -> finish());
        ViewModelProviders.of(this).get(SearchPageStateModel.class).getElevation().observe(this, elevation -> {
            if (elevation != null) {
                searchBarController.setElevation(elevation);
            }
        });
        showKeyword(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showKeyword(intent);
    }

    @Override
    protected void onDestroy() {
        if (CameraConfigManager.INSTANCE.getSearchInputListener() == this) {
            CameraConfigManager.INSTANCE.setSearchInputListener(null);
        }
        super.onDestroy();
    }

    /** With a keyword the bar shows it and the keyboard stays down; without one the keyboard opens. */
    private void showKeyword(Intent intent) {
        String keyword = intent.getStringExtra("keyword");
        searchBarController.setQuery(keyword);
        if (TextUtils.isEmpty(keyword)) {
            searchBarController.showKeyboardDelayed();
        } else {
            searchBarController.hideKeyboard(true);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (!TextUtils.isEmpty(query)) {
            searchBarController.hideKeyboard(true);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        return false;
    }
}
