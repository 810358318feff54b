package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The downloaded apks handed to the installer, by package, until the package shows up installed
 * (PackageAddedReceiver takes them then).
 */
public class PendingTaskStore {
    private final HashMap<String, ArrayList<ADDownloadInfo>> pending = new HashMap<>();

    /** Keeps the download under its package and starts its install. */
    public synchronized void add(Context context, @Nullable ADDownloadInfo info) {
        if (info == null || TextUtils.isEmpty(info.pkgName)) {
            return;
        }
        ArrayList<ADDownloadInfo> infos = pending.get(info.pkgName);
        if (infos == null) {
            infos = new ArrayList<>();
            pending.put(info.pkgName, infos);
        }
        if (!infos.contains(info)) {
            infos.add(info);
        }
        IntentResolver.installQuietly(context, info);
    }

    public synchronized boolean isEmpty() {
        return pending.isEmpty();
    }

    /** The downloads waiting for this package to be installed, which leave the store; null if none. */
    @Nullable
    public synchronized ArrayList<ADDownloadInfo> take(String pkgName) {
        return pending.remove(pkgName);
    }
}
