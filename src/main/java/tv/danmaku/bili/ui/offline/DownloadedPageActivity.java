package tv.danmaku.bili.ui.offline;

import android.content.Context;
import android.content.Intent;

import app.player.OfflineContract;
import app.player.OfflineItem;

import java.util.Collection;
import java.util.Collections;

/**
 * The downloaded parts of one video (or episodes of one season): a tap plays the part.
 */
public class DownloadedPageActivity extends OfflineListActivity implements OfflineListener.OfflineAdapterListener {

    private PageListAdapter adapter;

    public static Intent createIntent(Context context, long id, String title) {
        return new Intent(context, DownloadedPageActivity.class)
                .putExtra("id", id)
                .putExtra("title", title);
    }

    @Override
    protected OfflineContract createSource() {
        return new OfflineDownloadPresenter(this);
    }

    @Override
    protected CharSequence getTitleText() {
        return getIntent().getStringExtra("title");
    }

    @Override
    protected void load() {
        ((OfflineDownloadPresenter) source).requestItems(getIntent().getLongExtra("id", 0), list -> {
            adapter = new PageListAdapter(list, this);
            recycler.setAdapter(adapter);
        });
    }

    @Override
    protected void onStart() {
        ((OfflineDownloadPresenter) source).startDownloads(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ((OfflineDownloadPresenter) source).stopDownloads(this);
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
