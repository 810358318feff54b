package com.bilibili.search.main;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.player.EventBusProvider;
import app.player.SearchResultFragment2;
import app.player.SearchSuggestFetcher;
import app.player.SearchTextUtils;
import bolts.Task;
import com.bilibili.lib.ui.BaseAppCompatActivity;
import com.bilibili.search.api.SearchSuggest;
import com.bilibili.search.api.suggest.SearchSuggestItem;
import com.bilibili.search.discover.SearchDiscoverFragment;
import com.bilibili.search.main.data.SearchPageStateModel;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.R;
import tv.danmaku.bili.widget.SearchView;

/**
 * The search page: the search bar over the discover page (hot words, history), then over the
 * results; while a query is typed, its suggestions show over the page (a tap searches one). It opens with its "keyword" extra in the bar and searches it; SearchRouter reopens it
 * with a new keyword, which onNewIntent shows and searches,
 * as a query typed into the bar is.
 */
public class BiliMainSearchActivity extends BaseAppCompatActivity
        implements SearchView.OnQueryTextListener, SearchView.OnKeyPreImeListener, EventBusProvider {

    private static final String RESULT_TAG = "result";
    private static final String DISCOVER_TAG = "discover";
    /** The search's source when the query was typed (or came without one). */
    private static final String FROM_INPUT = "app_search";
    private final SearchBarController searchBarController = new SearchBarController();
    /** The bus that the result pages post to and subscribe on. */
    private final Bus bus = new Bus("Search");
    private SearchView searchBar;
    private ListView suggestList;
    private final List<SearchSuggestItem> suggestions = new ArrayList<>();
    /** Counts suggestion fetches and searches; a reply from an older count is dropped. */
    private int suggestGeneration;

    @Override
    public Bus getBus() {
        return bus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_main_search);
        CameraConfigManager.INSTANCE.setSearchInputListener(this);
        SearchPageTracker.INSTANCE.bindViewModel(this);
        searchBarController.bind(findViewById(R.id.search_bar_layout), v -> finish());
        searchBar = findViewById(R.id.search_bar);
        suggestList = findViewById(R.id.suggest_list);
        suggestList.setOnItemClickListener((parent, view, position, id) -> {
            SearchSuggestItem item = suggestions.get(position);
            String keyword = item.keyword != null ? item.keyword : SearchTextUtils.stripKeywordTags(item.title);
            searchBarController.setQuery(keyword);
            onQueryTextSubmit(keyword);
        });
        ViewModelProviders.of(this).get(SearchPageStateModel.class).getElevation().observe(this, elevation -> {
            if (elevation != null) {
                searchBarController.setElevation(elevation);
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, new SearchDiscoverFragment(), DISCOVER_TAG).commitNow();
            showKeyword(getIntent());
        }
    }

    /** The keyword that the page opens with is searched once the result page can show it. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState == null) {
            searchKeyword(getIntent());
        }
    }

    /** Shows the result tab at index. */
    public void switchTab(int index) {
        SearchResultFragment2 result = (SearchResultFragment2) getSupportFragmentManager().findFragmentByTag(RESULT_TAG);
        if (result != null) {
            result.setCurrentPage(index);
        }
    }

    /** Searches the query in the result page, added over the discover page on the first search. */
    private void search(String query, String from) {
        suggestGeneration++;
        suggestList.setVisibility(View.GONE);
        SearchResultFragment2 result = (SearchResultFragment2) getSupportFragmentManager().findFragmentByTag(RESULT_TAG);
        if (result == null) {
            result = SearchResultFragment2.Factory.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().add(R.id.content, result, RESULT_TAG);
            Fragment discover = getSupportFragmentManager().findFragmentByTag(DISCOVER_TAG);
            if (discover != null) {
                transaction.hide(discover);
            }
            transaction.commitNow();
        }
        result.search(query, from, 0, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showKeyword(intent);
        searchKeyword(intent);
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

    private void searchKeyword(Intent intent) {
        String keyword = intent.getStringExtra("keyword");
        if (!TextUtils.isEmpty(keyword)) {
            String from = intent.getStringExtra("from");
            search(keyword, from != null ? from : FROM_INPUT);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (!TextUtils.isEmpty(query)) {
            searchBarController.hideKeyboard(true);
            search(query, FROM_INPUT);
        }
        return true;
    }

    /** Fetches the typed text's suggestions off the main thread; a reply for older text is dropped. */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (TextUtils.isEmpty(newText)) {
            suggestList.setVisibility(View.GONE);
            return false;
        }
        final int generation = ++suggestGeneration;
        Task.callInBackground(() -> SearchSuggestFetcher.fetchSuggest(newText)).continueWith(task -> {
            SearchSuggest reply = task.getResult();
            if (!isFinishing() && generation == suggestGeneration && newText.equals(searchBar.getQueryTextView().getText().toString()) && reply != null && reply.list != null) {
                showSuggestions(reply.list);
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
        return false;
    }

    private void showSuggestions(List<SearchSuggestItem> items) {
        suggestions.clear();
        suggestions.addAll(items);
        List<CharSequence> titles = new ArrayList<>();
        for (SearchSuggestItem item : items) {
            titles.add(SearchTextUtils.stripKeywordTags(item.title));
        }
        suggestList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        suggestList.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        return false;
    }
}
