package tv.danmaku.bili.ui.offline;

import android.content.Context;
import android.content.Intent;

import app.player.NetworkMonitor;
import app.player.OfflineContract;
import app.player.OfflineItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import tv.danmaku.bili.AppResources.StringRes2;

/**
 * The videos and songs still downloading: a tap pauses a running download or resumes a stopped
 * one; a finished one leaves the list.
 */
public class DownloadingActivity extends OfflineListActivity implements OfflineListener.ItemSelectionListener {

    private DownloadingListAdapter adapter;

    private final OfflineContract.ItemActionCallback changes = items -> {
        if (adapter == null) return;
        for (OfflineItem item : items) {
            if (item.status.code == 4) {
                adapter.removeItem(item);
            } else {
                adapter.refreshItem(recycler, item);
            }
        }
    };

    public static Intent createIntent(Context context) {
        return new Intent(context, DownloadingActivity.class);
    }

    @Override
    protected OfflineContract createSource() {
        return new OfflineDataManager(this);
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(StringRes2.offline_downloading_title);
    }

    @Override
    protected void load() {
        ((OfflineDataManager) source).loadAllItems(list -> {
            List<OfflineItem> unfinished = new ArrayList<>();
            for (OfflineItem item : list) {
                if (item.status.code == 1 || item.status.code == 5 || item.status.code == 3) {
                    unfinished.add(item);
                }
            }
            adapter = new DownloadingListAdapter(list, unfinished, this);
            recycler.setAdapter(adapter);
            source.registerCallback(changes);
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
        source.unregisterCallback(changes);
        ((OfflineDataManager) source).detachContext(this);
    }

    @Override
    public void onItemClick(OfflineItem item) {
        if (item.status.code == 1 || item.status.code == 5 || item.status.code == 3) {
            source.pauseEntry(item);
        } else {
            source.startEntry(item, NetworkMonitor.getInstance().fetchNetworkType());
        }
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
