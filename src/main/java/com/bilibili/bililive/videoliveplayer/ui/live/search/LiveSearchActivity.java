/*
 * Screen that hosts live search. It turns an ACTION_SEARCH intent into a query, checks the query's
 * byte length, and then either shows the result fragment, shows a toast, or falls back to the
 * suggestion panel. The query is kept in a field so getQuery can hand it back to the base
 * activity. createIntent builds the intent that SearchFragment fires when a query is submitted.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import app.player.BaseSearchSuggestionsFragment;
import app.player.R;
import app.player.StatusBarActivity;
import app.player.ToastHelper;

import com.bilibili.norraria.videoliveplayer.report.EventReporter;
import com.bilibili.norraria.videoliveplayer.report.tasks.LivePageVisitTask;
import com.bilibili.norraria.videoliveplayer.utils.ByteCounter;
import com.bilibili.commons.StringUtils;

public class LiveSearchActivity extends StatusBarActivity {

	/**
	 * Last query read from an intent. It stays null until handleIntent sees an ACTION_SEARCH
	 * intent.
	 */
	protected String query;

	@Override
	protected void setupViews() {
		searchBarActions.get(0).setVisibility(View.GONE);
		mediaSelection.setHint(R.string.live_search_hint);
		// The first result fragment gets a null keyword, so it sends no request until a real query
		// replaces it.
		getSupportFragmentManager().beginTransaction().replace(R.id.content, LiveSearchResultFragment.newInstance(null), LiveSearchResultFragment.TAG).commit();

        EventReporter.report(new LivePageVisitTask.PageVisitTaskBuilder().setEventId("live_search_show").build());
	}

	@Override
	protected BaseSearchSuggestionsFragment createSearchFragment() {
		// Reuses a SearchFragment already registered under its tag, so a recreated activity does
		// not build a second panel.
		SearchFragment search = SearchFragment.findSearchFragment(this);
		if (search == null) {
			search = new SearchFragment();
		}
		return search;
	}

	@Override
	protected void onSearchEmpty() {
	}

	@Override
	protected boolean handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
			if (query == null) {
				// Intents from createIntent carry the text under "user_query" rather than
				// SearchManager.QUERY, so that key is read second.
				query = intent.getStringExtra("user_query");
			}
		}
		mediaSelection.setText(query);

		// Length is counted in bytes, not characters. A length of 1 or over 50 is rejected, and 2
		// to 50 runs the search. Exactly 0 falls through to the suggestion panel and returns
		// false.
		int queryStrLength = ByteCounter.byteLength(query);
		if (queryStrLength == 1 || queryStrLength > 50) { //长度限制字符
			// isValidKeyword accepts only a non-empty run of the digits 1 to 9. A 1-byte "a" shows
			// the error toast, while "5" shows no toast and still runs no search.
			if (!isValidKeyword(query)) {
				ToastHelper.showLong(this, R.string.live_search_keyword_error);
			}
			return true;
		} else if (queryStrLength > 1 && queryStrLength <= 50) {
			getSupportFragmentManager().beginTransaction().replace(R.id.content, LiveSearchResultFragment.newInstance(query), LiveSearchResultFragment.TAG)
					.commit();
			return true;
		}
		BaseSearchSuggestionsFragment searchFragment = getSearchFragment();
		if (searchFragment != null) {
			searchFragment.showInActivity(this);
		}
		return false;
	}

	@Override
	protected String getQuery() {
		return query;
	}

	/**
	 * SINGLE_TOP lets an instance already at the top of the task receive the new search instead of
	 * being stacked again.
	 */
	public static Intent createIntent(String query, @NonNull Context context) {
		Intent searchIntent = new Intent(context, LiveSearchActivity.class);
		searchIntent.setAction(Intent.ACTION_SEARCH);
		searchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		searchIntent.putExtra("user_query", query);
		return searchIntent;
	}

	public boolean isValidKeyword(String s) {
		return !StringUtils.isEmpty((CharSequence) s) && s.matches("^[1-9]*$");
	}

}
