/*
 * Keeps download tasks keyed by URL in one lazily created shared instance. addTask registers a
 * task and fills in a default directory and file name. A task runs only when startTasks is called
 * for its URL. cancelTasks stops started tasks and drops them, removeTasks also drops unstarted
 * ones, and cancelAll releases every task and empties the map.
 */
package app.player;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tv.danmaku.android.log.BLog;

import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;

public class DownloadManager {
    private static DownloadManager instance;
    private Map<String, DownloadTask> tasks;

    public DownloadManager() {
        tasks = new HashMap<>();
    }

    /**
     * Creates the shared instance on the first call, under a class lock.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 开始任务
     *
     * @param urls urls
     */
    public void startTasks(String... urls) {
        for (String url : urls) {
            if (tasks.containsKey(url)) {
                // URLs never added are ignored, and DownloadTask.start does nothing for a task
                // already started.
                tasks.get(url).start();
            }
        }
    }

    public void cancelAll() {
        if (tasks != null && tasks.size() > 0) {
            for (DownloadTask downloadTask : tasks.values()) {
                // release cancels the task and drops its listener, so in-flight downloads report
                // nothing afterwards.
                downloadTask.release();
            }

            Iterator<Map.Entry<String, DownloadTask>> iterator = tasks.entrySet().iterator();
            while (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }
        }
    }

    /**
     * 取消任务
     *
     * @param urls urls
     */
    public void cancelTasks(String... urls) {
        for (String url : urls) {
            // Tasks not yet started are left in the map.
            if (tasks.containsKey(url) && tasks.get(url).isStarted()) {
                BLog.e("DownloadUtil", "download task url: " + url + " cancel");
                tasks.get(url).cancel();
                tasks.remove(url);
            }
        }
    }

    /**
     * @param url download url
     * @param dir target dir, the default download dir when empty
     */
    public void addTask(String url, String dir, String fileName, DownloadListener2 listener) {
        // For a duplicate URL, the existing task is kept and the new listener, dir and name are
        // ignored.
        if (!tasks.containsKey(url)) {
            if (TextUtils.isEmpty(dir)) {
                // DownloadTask joins dir and fileName by plain concatenation, so dir needs its
                // trailing separator.
                dir = getDownloadDir();
            }
            if (TextUtils.isEmpty(fileName)) {
                fileName = getFileName(url);
            }
            tasks.put(url, new DownloadTask(listener, url, dir, fileName));
        }
    }

    public void removeTasks(String... urls) {
        // cancelTasks handles started tasks, and the loop below then also removes the unstarted
        // ones.
        cancelTasks(urls);
        // Removes only the given URLs. Unlisted tasks stay in the map.
        for (String url : urls) {
            tasks.remove(url);
        }
    }

    public String getFileName(String url) {
        String fileName = EditorResourceUtil.getFileName(url);
        return fileName;
    }

    public String getDownloadDir() {
        return EditorResourceUtil.getDefaultDir();
    }
}
