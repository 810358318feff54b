package tv.danmaku.bili.ui.offline;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import app.player.OfflineContract;
import app.player.OfflineItem;

import java.util.Collection;
import java.util.Collections;

import tv.danmaku.bili.AppResources.AppId;
import tv.danmaku.bili.AppResources.StringRes2;

/**
 * Searches the downloads by title: the search box's action lists the matching videos and songs.
 */
public class OfflineSearchActivity extends OfflineListActivity implements OfflineListener.OfflineAdapterListener {

    private OfflineListAdapter adapter;
    private EditText searchBox;

    public static Intent createIntent(Context context) {
        return new Intent(context, OfflineSearchActivity.class);
    }

    @Override
    protected OfflineContract createSource() {
        searchBox = (EditText) findViewById(AppId.search);
        searchBox.setVisibility(View.VISIBLE);
        searchBox.setOnEditorActionListener((v, actionId, event) -> {
            load();
            return true;
        });
        return new OfflineDataManager(this);
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(StringRes2.offline_search);
    }

    @Override
    protected void load() {
        String keyword = searchBox.getText().toString().trim();
        if (keyword.isEmpty()) return;
        ((OfflineDataManager) source).searchItems(keyword, list -> {
            adapter = new OfflineListAdapter(list, this);
            recycler.setAdapter(adapter);
        });
    }

    @Override
    protected void onStart() {
        ((OfflineDataManager) source).attachContext(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ((OfflineDataManager) source).detachContext(this);
    }

    @Override
    public void onItemOpen(Context context, OfflineItem item) {
        source.openEntry(context, item);
    }

    @Override
    protected void setEditMode(boolean edit) {
        if (adapter != null) adapter.setEditMode(edit);
    }

    @Override
    protected Collection<OfflineItem> getSelectedItems() {
        return adapter == null ? Collections.emptyList() : adapter.getSelectedItems();
    }

    @Override
    protected void selectAll(boolean select) {
        if (adapter != null) adapter.selectAll(select);
    }

    @Override
    protected void deleteSelected() {
        if (adapter != null) adapter.deleteSelected(true);
    }
}
