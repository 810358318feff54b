package app.player;

import com.bilibili.game.service.bean.DownloadInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The downloads whose apk was handed to the system installer, by package name, until the package
 * shows up installed (PackageChangeReceiver takes them out then).
 */
public class ApkInstaller {
    private final Map<String, DownloadInfo> tasks = new HashMap<>();

    public synchronized void putTask(DownloadInfo info) {
        if (info != null && info.pkgName != null) {
            tasks.put(info.pkgName, info);
        }
    }

    public synchronized DownloadInfo getTask(String pkgName) {
        return tasks.get(pkgName);
    }

    public synchronized void removeTask(String pkgName) {
        tasks.remove(pkgName);
    }
}
