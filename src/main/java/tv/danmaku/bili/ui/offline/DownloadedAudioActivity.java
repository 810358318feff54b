package tv.danmaku.bili.ui.offline;

import android.content.Context;
import android.content.Intent;

import app.player.OfflineContract;
import app.player.OfflineItem;

import java.util.Collection;
import java.util.Collections;

import tv.danmaku.bili.AppResources.StringRes2;

/**
 * The downloaded songs (the music downloads' source): a tap plays the song.
 */
public class DownloadedAudioActivity extends OfflineListActivity implements OfflineListener.OfflineAdapterListener {

    private AudioListAdapter adapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, DownloadedAudioActivity.class);
    }

    @Override
    protected OfflineContract createSource() {
        return OfflineUtils.getAudioManager();
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(StringRes2.offline_audio_entrance);
    }

    @Override
    protected void load() {
        source.loadDownloaded(0, 0, list -> {
            adapter = new AudioListAdapter(list, this);
            recycler.setAdapter(adapter);
        });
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
