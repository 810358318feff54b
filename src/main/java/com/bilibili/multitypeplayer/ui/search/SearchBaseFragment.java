package com.bilibili.multitypeplayer.ui.search;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import common.R;
import tv.danmaku.android.log.BLog;

/**
 * The search panel that a search page opens over itself: a query box with the recent queries
 * (MusicSuggestionProvider) under it. A tapped query goes to onSuggestionClicked, a typed one to
 * onQuerySubmitted; close hides the panel and then runs the given action. A standalone panel is its
 * own dialog window; otherwise it is laid over the host's content.
 */
public abstract class SearchBaseFragment extends DialogFragment implements SearchSuggestionListener {
    private boolean closing;
    private EditText queryView;
    private String keyword;

    public void setStandalone(boolean standalone) {
        setShowsDialog(standalone);
    }

    protected abstract CharSequence getSearchHint();

    public void showPanel(FragmentActivity activity, String keyword) {
        this.keyword = keyword;
        if (isAdded() || FragmentStateDumper.isStateSaved(activity.getSupportFragmentManager())) {
            BLog.i("SearchBaseFragment", FragmentStateDumper.dumpState(activity));
            return;
        }
        closing = false;
        String tag = getClass().getSimpleName();
        if (getShowsDialog()) {
            show(activity.getSupportFragmentManager(), tag);
        } else {
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, this, tag).commit();
        }
    }

    public boolean isPanelShowing() {
        return isAdded() && !closing;
    }

    public boolean isClosing() {
        return closing;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.music_fragment_search_panel, container, false);
        queryView = (EditText) view.findViewById(R.id.search_query);
        queryView.setHint(getSearchHint());
        queryView.setText(keyword);
        queryView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                onQuerySubmitted(v.getText().toString());
                return true;
            }
            return false;
        });
        final List<String> queries = recentQueries(inflater.getContext());
        ListView list = (ListView) view.findViewById(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, queries));
        list.setOnItemClickListener((parent, item, position, id) -> onSuggestionClicked(queries.get(position), null));
        return view;
    }

    private static List<String> recentQueries(Context context) {
        List<String> queries = new ArrayList<>();
        Uri uri = Uri.parse("content://" + MusicSuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        Cursor cursor = ContentQueryHelper.queryMedia(context, uri, null, " ?", new String[]{""}, null);
        if (cursor != null) {
            int column = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY);
            while (cursor.moveToNext()) {
                queries.add(cursor.getString(column));
            }
            cursor.close();
        }
        return queries;
    }

    protected void hideKeyboard() {
        if (queryView != null) {
            InputMethodManager manager = (InputMethodManager) queryView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(queryView.getWindowToken(), 0);
            queryView.clearFocus();
        }
    }

    protected void close(Runnable action) {
        closing = true;
        if (getShowsDialog()) {
            dismissAllowingStateLoss();
        } else if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        action.run();
    }

    @Override
    public void dismiss() {
        close(() -> { });
    }
}
