package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bilibili.adcommon.apkdownload.ADDownloadManager;

/**
 * The ad downloads and the external storage that holds their files: they pause when it goes away
 * and go on when it is back.
 */
public class PackageReceiver extends BroadcastReceiver {
    private final ADDownloadManager downloader;

    public PackageReceiver(ADDownloadManager downloader) {
        this.downloader = downloader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            downloader.resumeAll();
        } else if (downloader.hasUnfinishedTask()) {
            downloader.pauseAll();
        }
    }

    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addDataScheme("file");
        filter.setPriority(999);
        return filter;
    }
}
