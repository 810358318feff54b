package app.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.BaseAppCompatActivity;

import java.util.Collections;
import java.util.List;

/**
 * A search page: a bar with back, the query (mediaSelection: a tap opens
 * the page's suggestion panel with it) and the bar's actions after it (the QR scanner), over the
 * content frame (R.id.content) where the page shows its results. Each intent, the first and each
 * new one, goes to handleIntent; one with nothing to search (false) to onSearchEmpty.
 */
public abstract class StatusBarActivity extends BaseAppCompatActivity {
    protected TextView mediaSelection;
    /** The bar's action buttons after the query: the QR scanner. */
    protected List<View> searchBarActions;
    private BaseSearchSuggestionsFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_live_player_activity_search);
        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        mediaSelection = (TextView) findViewById(R.id.search_query);
        mediaSelection.setOnClickListener(v -> {
            BaseSearchSuggestionsFragment panel = getSearchFragment();
            if (panel != null) {
                panel.showWithQuery(this, getQuery());
            }
        });
        View scan = findViewById(R.id.scan);
        scan.setOnClickListener(v -> Router.getGlobal().withContext(this).open("bilibili://qrscan"));
        searchBarActions = Collections.singletonList(scan);
        setupViews();
        if (!handleIntent(getIntent())) {
            onSearchEmpty();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!handleIntent(intent)) {
            onSearchEmpty();
        }
    }

    protected abstract void setupViews();

    /** The page's suggestion panel, made once (getSearchFragment). */
    protected abstract BaseSearchSuggestionsFragment createSearchFragment();

    /** The intent held nothing to search. */
    protected void onSearchEmpty() {
    }

    /** Searches what the intent asks; false when it asks nothing (the panel is then shown). */
    protected abstract boolean handleIntent(Intent intent);

    protected abstract String getQuery();

    protected BaseSearchSuggestionsFragment getSearchFragment() {
        if (searchFragment == null) {
            searchFragment = createSearchFragment();
        }
        return searchFragment;
    }
}
