package tv.danmaku.bili.ui.offline;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.player.ByteSizeFormatter;
import app.player.OfflineExtraHolder;

import tv.danmaku.bili.AppResources.StringRes2;

/**
 * The storage line under the offline list: what the downloads take and what is left free.
 */
public class StorageView extends TextView {

    public StorageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Entry 0 is the songs, entry 1 the videos with the storage's free bytes.
     */
    public void loadStorageInfo() {
        OfflineExtraHolder[] usage = OfflineUtils.getStorageUsage(getContext());
        setText(getResources().getString(StringRes2.offline_storage_usage,
                ByteSizeFormatter.formatSizeShort(usage[0].size + usage[1].size),
                ByteSizeFormatter.formatSizeShort(usage[1].availableBytes)));
        setVisibility(VISIBLE);
    }
}
