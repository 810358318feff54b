/*
 * Keeps a set of search easter-egg files in step with a config fetched from the search service.
 * refresh fetches the latest config, serializes it to a file in the external cache, deletes files
 * of items no longer listed and downloads the listed ones on a single background thread.
 * findItemById reads only that stored config and returns an item only when its file is fully
 * downloaded. A shown count and a closed flag are kept per item id in preferences. Any route to
 * EasterEggRouteHandler triggers refresh.
 */
package com.bilibili.search.prefetch;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import app.player.ApiCall;
import app.player.DefaultUserAgent;
import app.player.ErrorReporter2;
import app.player.HttpClientHolder;
import app.player.NetworkMonitor;
import app.player.StatusBarUtils;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.base.BiliPreferences;
import com.bilibili.base.PreferenceStore;
import com.bilibili.commons.io.FileIo;
import com.bilibili.commons.io.IoUtils;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.router.Router;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.search.SearchRouter;
import com.bilibili.search.api.SearchEasterEggConfig;
import com.bilibili.search.api.SearchEasterEggItem;
import com.bilibili.search.api.SearchEasterEggParser;
import com.bilibili.search.api.SearchService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import tv.danmaku.android.log.BLog;

/**
 * 搜索彩蛋服务
 */
public class SearchEasterEggHelper {

    // 下载目录
    @Nullable
    private static String getDownloadDir(Context context) {
        // Returns null when the external cache directory is unavailable, so every caller skips its
        // file work.
        File externalCacheDir = null;
        try {
            externalCacheDir = context.getExternalCacheDir();
        } catch (Exception e) {
            BLog.e(e.getMessage());
        }
        if (context == null || externalCacheDir == null) {
            return null;
        }
        return externalCacheDir.getAbsolutePath() + File.separator + "henhouse";
    }

    private static boolean isFreeDataAllowed() {
        Bundle bundle = new Bundle();
        bundle.putString("freedata.bundle.key.invoke.target", "search-easter-egg");
        // The router action returns a Boolean saying whether the free-data condition allows this
        // invoke target.
        Boolean allow = (Boolean) Router.getGlobal()
                .withExtras(bundle)
                .open("action://main/free-data-service/condition/check");
        return allow;
    }

    @WorkerThread
    public static void refresh(Context context) {
        if (context == null) return;
        // The old config must be read before writeLocalConfig below replaces the file, because its
        // list is needed to find files to delete.
        SearchEasterEggConfig latestConfig = fetchConfig(context);
        SearchEasterEggConfig oldConfig = readLocalConfig(context);
        // A failed fetch retries the old list; downloadItems skips files whose length already
        // matches, so only missing or partial files are fetched again.
        if (latestConfig == null) {
            if (oldConfig != null) {
                // 存在上次下载失败的文件,重新尝试下载
                downloadItems(context, oldConfig.list);
            }
            return;
        }
        // 更新本地配置缓存信息
        writeLocalConfig(context, latestConfig);
        // 最新彩蛋无数据,删除旧彩蛋资源,直接返回
        if (latestConfig.list == null || latestConfig.list.isEmpty()) {
            // The new config has no items, so every previously downloaded file is removed.
            if (oldConfig != null) {
                deleteItemFiles(context, oldConfig.list);
            }
            return;
        }
        // 存在本地缓存数据,删除不再需要的彩蛋资源
        if (oldConfig != null && !(oldConfig.list == null || oldConfig.list.isEmpty())) {
            // Removes every old item that equals one in the new list, leaving only dropped items.
            // Example: old [A, B] and new [B, C] deletes A's file, then downloads B and C, with B
            // skipped if its size already matches.
            oldConfig.list.removeAll(latestConfig.list);
            deleteItemFiles(context, oldConfig.list);
        }
        // 下载新添加的
        downloadItems(context, latestConfig.list);
    }

    /**
     * 删除需要删除的文件
     */
    private static void deleteItemFiles(Context context, List<SearchEasterEggItem> items) {
        if (context == null || items == null || items.isEmpty()) {
            return;
        }
        String downloadDir = getDownloadDir(context);
        if (TextUtils.isEmpty(downloadDir)) {
            return;
        }
        File downloadDirFile = new File(downloadDir);
        if (!downloadDirFile.exists() || !downloadDirFile.isDirectory()) {
            return;
        }
        for (SearchEasterEggItem item : items) {
            // A null path, when the directory is unavailable or the name escapes it, is skipped.
            String path = getItemFilePath(item);
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            File file = new File(path);
            if (file.exists()) {
                FileIo.delete(file);
            }
        }
    }

    @Nullable
    @WorkerThread
    private static SearchEasterEggConfig fetchConfig(Context context) {
        if (context == null) {
            return null;
        }
        BiliPreferences preferences = BiliPreferences.getInstance(context);
        // Sends the version stored after the last successful write, or "0" when none was stored.
        String version = preferences.getString2("search_easter_egg_ver", "0");
        // The parser is given the real screen width and height.
        Point screenSize = StatusBarUtils.getRealScreenSize(context);
        ApiCall<SearchEasterEggConfig> call = ServiceFactory.create(SearchService.class)
                .getEasterEggs(version)
                .setParser(new SearchEasterEggParser(screenSize.x, screenSize.y));
        retrofit2.Response<SearchEasterEggConfig> response;
        try {
            response = call.execute();
            if (response == null) {
                return null;
            }
            int statusCode = response.code();
            // A non-200 HTTP status and a nonzero body code both return null, which refresh treats
            // as a failed fetch.
            if (statusCode != 200) {
                BLog.w("SearchEasterEggHelper", "fetch search easter egg config encounter an error:" + statusCode);
                return null;
            }
            SearchEasterEggConfig easterEggConfig = response.body();
            if (easterEggConfig == null) {
                return null;
            }
            int code = easterEggConfig.code;
            if (code != 0) {
                return null;
            }
            return easterEggConfig;
        } catch (Exception e) {
            BLog.w("SearchEasterEggHelper", e);
            return null;
        }
    }

    @Nullable
    private static String getConfigFilePath(Context context) {
        File externalCacheDir = null;
        try {
            externalCacheDir = context.getExternalCacheDir();
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        if (context == null || externalCacheDir == null) {
            return null;
        }
        // Path of the serialized config file, shared by readLocalConfig and writeLocalConfig.
        return externalCacheDir.getAbsolutePath() + File.separator + "virgin-mary.o";
    }

    @Nullable
    private static synchronized SearchEasterEggConfig readLocalConfig(Context context) {
        if (context == null) {
            return null;
        }
        String path = getConfigFilePath(context);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream objectInputStream = null;
        try {
            objectInputStream = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            // Any failure, including a class or format mismatch, returns null, which refresh
            // handles like having no old config.
            return (SearchEasterEggConfig) objectInputStream.readObject();
        } catch (Exception e) {
            BLog.w("SearchEasterEggHelper", "read from local file encounter an error:" + e.getMessage());
            return null;
        } finally {
            IoUtils.closeQuietly(objectInputStream);
        }
    }

    private static synchronized void writeLocalConfig(Context context, SearchEasterEggConfig config) {
        if (context == null || config == null) {
            return;
        }
        String path = getConfigFilePath(context);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        ObjectOutputStream objectOutputStream = null;
        try {
            // An empty list deletes the config file instead of writing it, and the stored version
            // is left unchanged.
            if (config.list.isEmpty()) {
                FileIo.delete(file);
                return;
            }
            if (!parent.exists() && parent.isDirectory()) {
                FileIo.makeDirs(parent);
            }
            // The old file is deleted and recreated so the stream writes into a fresh, empty file.
            if (file.exists()) {
                FileIo.delete(file);
            }
            file.createNewFile();
            objectOutputStream = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            objectOutputStream.writeObject(config);
            // The version is stored only after writeObject returns, tying it to the config on
            // disk.
            BiliPreferences.getInstance(context).putString2("search_easter_egg_ver", config.version);
        } catch (Exception e) {
            // On failure the version is reset to "0", so the next fetchConfig sends the same value
            // as a first run.
            BiliPreferences.getInstance(context).putString2("search_easter_egg_ver", "0");
            BLog.w("SearchEasterEggHelper", "write to local file encounter an error:" + e.getMessage());
        } finally {
            IoUtils.closeQuietly(objectOutputStream);
        }
    }

    // 下载
    @WorkerThread
    private static void downloadItems(Context context, List<SearchEasterEggItem> items) {
        if (context == null) return;
        // Downloads happen only on Wi-Fi or when the free-data check allows them.
        if (!NetworkMonitor.getInstance().isWifi() && !isFreeDataAllowed()) {
            return;
        }
        if (items == null || items.isEmpty()) {
            return;
        }
        ensureDownloadDir(context);
        ExecutorService executorService = null;
        try {
            // One thread runs the downloads one at a time, in list order, away from the caller.
            // shutdown in finally lets queued tasks finish but accepts no more, and this method
            // returns without waiting for them.
            executorService = Executors.newSingleThreadExecutor();
            for (SearchEasterEggItem item : items) {
                String path = getItemFilePath(item);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                File file = new File(path);
                if (file.exists()) {
                    // A file whose length equals item.size counts as complete. Example: size 1024
                    // with a 512-byte file deletes it and downloads again.
                    if (file.length() == item.size) {
                        continue;
                    } else {
                        FileIo.delete(file);
                    }
                }
                // The empty file is created before the space check. If the download is skipped,
                // its zero length does not match a nonzero size, so findItemById rejects it and a
                // later run replaces it.
                file.createNewFile();
                if (hasEnoughSpace(item.size)) {
                    downloadToFile(executorService, context, item, file);
                }
            }
        } catch (Exception e) {
            // An exception here ends the loop, so the remaining items wait for the next refresh.
            BLog.w("SearchEasterEggHelper", "download file encounter an error:" + e.getMessage());
        } finally {
            if (executorService != null) {
                executorService.shutdown();
            }
        }
    }

    private static boolean hasEnoughSpace(long size) {
        try {
            // Needs strictly more free bytes than the item size. Any exception, such as a missing
            // external cache directory, returns false and the download is skipped.
            return getAvailableSpace() > size;
        } catch (Exception ignored) {
            return false;
        }
    }

    private static long getAvailableSpace() {
        StatFs statFs = new StatFs(BiliContext.getApplication().getExternalCacheDir().getAbsolutePath());
        long availableSpace;
        // Below API 18 the free space is block size times available blocks. The long cast makes
        // the product long, so 4096 × 1,000,000 = 4,096,000,000 does not overflow int.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableSpace = statFs.getBlockSize() * (long) statFs.getAvailableBlocks();
        } else {
            availableSpace = statFs.getAvailableBytes();
        }
        return availableSpace;
    }

    private static Response executeRequest(String url, String userAgent) throws IOException {
        // An empty user agent falls back to the default; downloadToFile passes the channel string
        // here.
        userAgent = TextUtils.isEmpty(userAgent) ? DefaultUserAgent.VALUE : userAgent;
        Request.Builder builder = new Request.Builder()
                .url(url)
                .header("User-Agent", userAgent);
        Request request = builder.build();
        // A synchronous call on the calling thread; the caller must close the returned response.
        return HttpClientHolder.getInstance().getClient().newCall(request).execute();
    }

    private static void ensureDownloadDir(Context context) {
        if (context == null) return;
        String downloadDir = getDownloadDir(context);
        if (TextUtils.isEmpty(downloadDir)) {
            return;
        }
        try {
            File downloadDirFile = new File(downloadDir);
            // The directory is created only if it is missing. Failures are ignored; a later
            // createNewFile then throws and is logged by downloadItems.
            if (!downloadDirFile.exists()) {
                FileIo.makeDirs(downloadDirFile);
            }
        } catch (Exception ignored) {

        }
    }

    private static void downloadToFile(@NonNull ExecutorService executorService, Context context,
                                       SearchEasterEggItem item, File file) {
        // The task captures the context, item and file and runs later on the executor thread.
        executorService.execute(() -> {
            Response response = null;
            try {
                response = executeRequest(processUrl(context, item.url), BiliConfig.getChannel());
                if (response == null) {
                    return;
                }
                if (!response.isSuccessful()) {
                    return;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    return;
                }
                InputStream inputStream = new BufferedInputStream(body.byteStream());
                // Streams the body into the file. If this fails partway, the partial file's length
                // mismatch makes findItemById reject it and the next run download it again.
                FileIo.copyToFile(inputStream, file);
            } catch (Exception e) {
                BLog.w("SearchEasterEggHelper", "request url encounter an error:" + e.getMessage());
            } finally {
                if (response != null) {
                    // Closing the response releases its connection even when the body was not
                    // read.
                    response.close();
                }
            }
        });
    }

    private static String processUrl(Context context, String url) {
        // The URL is rewritten by SearchRouter.transformUrl only when free data is allowed; a
        // failed or empty rewrite keeps the original URL.
        if (isFreeDataAllowed()) {
            String modifyUrl = null;
            try {
                modifyUrl = SearchRouter.transformUrl(context, url);
            } catch (Exception e) {
                BLog.e("SearchEasterEggHelper", "process url " + e.getMessage());
            }
            if (!TextUtils.isEmpty(modifyUrl)) {
                url = modifyUrl;
            }
        }
        return url;
    }

    @Nullable
    private static String getItemFilePath(SearchEasterEggItem item) {
        String downloadDir = getDownloadDir(BiliContext.getApplication());
        if (TextUtils.isEmpty(downloadDir)) {
            return null;
        }
        String path = downloadDir + File.separator + item.name;
        try {
            // The canonical check rejects names that leave the directory. Example: with directory
            // /cache/dir, the name "../a" resolves to /cache/a, which lacks the "/cache/dir/"
            // prefix, so it returns null. The trailing separator also stops a sibling such as
            // /cache/dir2 from matching.
            String basePath = new File(downloadDir).getCanonicalPath() + File.separator;
            if (!new File(path).getCanonicalPath().startsWith(basePath)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return path;
    }

    @Nullable
    public static SearchEasterEggItem findItemById(Context context, int id) {
        if (context == null) return null;
        // Uses only the stored config; no network call is made.
        final SearchEasterEggConfig config = readLocalConfig(context);
        if (config == null || config.list == null || config.list.isEmpty()) {
            return null;
        }
        SearchEasterEggItem item = null;
        for (SearchEasterEggItem targetItem : config.list) {
            // The first item with a matching id is used.
            if (targetItem.id == id) {
                item = targetItem;
                break;
            }
        }
        if (item == null) return null;
        String path = getItemFilePath(item);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        // A missing file, or one whose length differs from item.size, means the download is absent
        // or incomplete.
        if (!file.exists() || (file.length() != item.size)) {
            return null;
        }
        // Sets path on the freshly deserialized item, so the caller gets the file's absolute
        // location.
        item.path = path;
        return item;
    }

    public static int getShownCount(int id) {
        final PreferenceStore store = new PreferenceStore(BiliContext.getApplication());
        // The key is the prefix plus the id; for example, id 7 reads "easter_egg_id7", and its
        // closed flag is "easter_egg_id7_closed".
        return store.getInt2("easter_egg_id" + id, 0);
    }

    public static boolean isClosed(int id) {
        final PreferenceStore store = new PreferenceStore(BiliContext.getApplication());
        return store.getBoolean3("easter_egg_id" + id + "_closed", false);
    }

    public static void incrementShownCount(int id) {
        final PreferenceStore store = new PreferenceStore(BiliContext.getApplication());
        // Reads the current count through getShownCount and stores it plus one, so 2 becomes 3.
        store.putInt2("easter_egg_id" + id, getShownCount(id) + 1);
    }

    public static void setClosed(int id) {
        final PreferenceStore store = new PreferenceStore(BiliContext.getApplication());
        store.putBoolean3("easter_egg_id" + id + "_closed", true);
    }

    /**
     * A router action whose act delegates to handleAction, which runs refresh with the request's
     * context and returns null. refresh does its network and file work on the calling thread.
     */
    public static class EasterEggRouteHandler implements Action {

        @Override
        public Object act(RouteRequest2 request) {
            return handleAction(request);
        }

        public Void handleAction(RouteRequest2 request) {
            SearchEasterEggHelper.refresh(request.context);
            return null;
        }
    }
}
