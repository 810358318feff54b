/*
 * Keeps the single, process-wide list of theme choices for the video editor and installs theme
 * packages into the streaming SDK's asset package manager. Building the manager puts a built-in
 * empty choice in the list and starts an asynchronous fetch of the remote theme list. When the
 * reply arrives, the list is rebuilt in place, matched against themes already unpacked in the
 * cache directory and sorted, and the empty choice is put back in front. downloadTheme adds a
 * download task; on success its listener unzips the archive, finds the .theme and .lic files,
 * installs them and notifies the registered listener, while failure, pause and cancel all share
 * one handler. init must run before getInstance.
 */
package com.bilibili.studio.videoeditor.editor.theme;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.EditUtils;
import app.player.DownloadListener2;
import app.player.DownloadManager;
import app.player.ImageSpec;
import app.player.MaterialDownloadTips;
import app.player.RequestParams;
import app.player.ThemeService;
import app.player.ToastHelper;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;
import com.meicam.sdk.NvsAssetPackageManager;
import com.meicam.sdk.NvsStreamingContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.android.log.BLog;

public class EditThemeManager {

    /**
     * Set only by init; a second init call replaces it and starts another fetch.
     */
    private static EditThemeManager instance;

    /**
     * Returned directly by getThemeItems, so callers see the in-place clear and refill done when
     * the remote list arrives; whenever this class builds the list, index 0 holds the empty item.
     */
    private List<EditThemeItem> themeItems = new ArrayList<>();

    private ThemeItemListener listener;
    /**
     * Built once and reused, so the same object sits at index 0 both before and after the remote
     * list replaces the other items.
     */
    private EditThemeItem emptyItem;

    public void setListener(ThemeItemListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called before getInstance; through the constructor it also starts the network fetch.
     */
    public static void init(Context context) {
        instance = new EditThemeManager(context);
    }

    /**
     * Throws NullPointerException instead of creating an instance, because construction needs a
     * Context.
     */
    public static EditThemeManager getInstance() {
        if (instance == null) {
            throw new NullPointerException("init theme provider first");
        }
        return instance;
    }

    private EditThemeManager(Context context) {
        // The empty item goes in first so the list has one usable choice while the asynchronous
        // fetch is pending or if it fails.
        themeItems.add(getEmptyItem(context));
        fetchThemeList(context);
    }


    public List<EditThemeItem> getThemeItems() {
        return themeItems;
    }

    /**
     * The method only enqueues the request, so the lock covers just that step; the callback's
     * later list changes run outside it.
     */
    private synchronized void fetchThemeList(final Context context) {
        ServiceFactory.create(ThemeService.class)
                .getThemeItemList(RequestParams.getAccessKey())
                .enqueue(new OkRetroGeneralCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResponse((GeneralResponse<EditThemeBean>) result);
                    }

                    public void handleResponse(GeneralResponse<EditThemeBean> result) {
                        // A null body or null data leaves the current list unchanged, which at
                        // start-up means only the empty item.
                        if (result == null || result.data == null) {
                            BLog.e("EditThemeItemProvider", result == null ? "result null" : result.message);
                            return;
                        }
                        handleThemeListResponse(context, result);
                    }

                    @Override
                    public void onError(Throwable t) {
                        BLog.e("EditThemeItemProvider", "failed init sticker with category on error: " + t.getLocalizedMessage());
                    }
                });
    }

    private void handleThemeListResponse(Context context, GeneralResponse<EditThemeBean> result) {
        List<EditThemeBean.DataBean> beans = result.data.dataBeanList;
        // An empty or null list returns before the clear, so the items already in the list stay.
        if (EditUtils.isListEmpty(beans)) {
            BLog.e("EditThemeItemProvider", "response data null");
            return;
        }

        // The list is rebuilt in place, and null beans are skipped.
        themeItems.clear();
        for (EditThemeBean.DataBean dataBean : beans) {
            if (dataBean == null) {
                continue;
            }
            themeItems.add(new EditThemeItem(dataBean));
        }
        // Items whose file id matches a valid theme found in the cache directory are marked
        // installed before the list is sorted.
        markDownloadedThemes(context, themeItems);
        Collections.sort(themeItems);
        // Inserted after sorting so the empty item is first whatever order EditThemeItem's
        // comparison gives.
        themeItems.add(0, getEmptyItem(context));
    }

    /**
     * Built lazily on the first call with theme type 0, download status 8 and file status 1, the
     * same statuses a successful install sets, plus the empty drawable and a name read from
     * resources.
     */
    private EditThemeItem getEmptyItem(Context context) {
        if (null == emptyItem) {
            emptyItem = new EditThemeItem();
            emptyItem.setThemeType(0);
            emptyItem.setDownloadStatus(8);
            emptyItem.setFileStatus(1);
            ImageSpec previewItem = new ImageSpec(0, EditorResources.DrawableIds.upper_editor_empty);
            emptyItem.setPreviewItem(previewItem);
            emptyItem.setName(getString(context, EditorResources.Str.upper_l_empty));
        }
        return emptyItem;
    }

    private String getString(Context context, int id){
        return context.getResources().getString(id);
    }

    /**
     * Scanning also installs every valid local theme. An item is marked only when its file id is
     * non-empty, matches a scanned theme, and that theme's install did not set status 16.
     */
    private void markDownloadedThemes(Context context, List<EditThemeItem> themeItems) {
        Map<String, EditThemeItem> map = scanLocalThemes(context);
        if (map.size() == 0) {
            return;
        }

        for (EditThemeItem item : themeItems) {
            EditTheme editTheme = item.getEditTheme();
            if (editTheme == null) {
                continue;
            }

            String id = editTheme.getFileId();
            EditThemeItem dItem = map.get(id);
            // Status 16 is what installPackageTheme sets when the SDK rejects a package, so a
            // failed local install leaves the remote item as it was.
            if (!TextUtils.isEmpty(id) && dItem != null && dItem.getDownloadStatus() != 16) {
                item.setFileStatus(1);
                item.setDownloadStatus(8);
                editTheme.updateDownload(dItem.getEditTheme());
            }
        }
    }

    // Collects already unpacked themes from the cache directory, keyed by file id, and installs them.
    private Map<String, EditThemeItem> scanLocalThemes(Context context) {
        Map<String, EditThemeItem> themeItemMap = new HashMap<>();
        // A missing directory or an empty listing gives an empty map, so markDownloadedThemes
        // returns without changes.
        File parentFile = new File(EditorResourceUtil.getEditorThemeCacheDir(context));
        if (parentFile == null || !parentFile.exists()) {
            return themeItemMap;
        }

        File[] files = parentFile.listFiles();
        if (files == null || files.length <= 0) {
            return themeItemMap;
        }

        // Each subdirectory is treated as one theme and plain files are skipped; if a directory
        // holds several files with the same suffix, the last one listed wins.
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (!file.isDirectory()) {
                continue;
            }
            File[] temps = file.listFiles();
            if (temps == null) {
                continue;
            }
            EditTheme item = new EditTheme();
            // The file id comes from the directory path, which ties it to the per-url directory
            // that downloadTheme creates.
            item.setFileId(EditorResourceUtil.stripDirectoryPrefix(file.getPath()));
            for (int j = 0; j < temps.length; j++) {
                File temp = temps[j];
                String name = temp.getName();
                if (name.endsWith(".theme")) {
                    item.setFilePath(temp.getPath());
                } else if (name.endsWith(".lic")) {
                    item.setLicPath(temp.getPath());
                }
            }
            // Only themes that pass validate are installed and mapped; a theme the SDK rejects is
            // still put in the map, carrying status 16.
            if (item.validate()) {
                EditThemeItem themeItem = new EditThemeItem();
                themeItem.setEditTheme(item);
                installTheme(themeItem);
                themeItemMap.put(item.getFileId(), themeItem);
            }
        }
        return themeItemMap;
    }

    /**
     * A null item, or an item with no edit theme, is ignored; an empty download url cancels any
     * current toast and shows an invalid-url message.
     */
    public void downloadTheme(final Context context, EditThemeItem item) {
        if (item == null || item.getEditTheme() == null) {
            return;
        }
        final String downloadUrl = item.getEditTheme().getDownloadUrl();
        if (TextUtils.isEmpty(downloadUrl)) {
            ToastHelper.cancel();
            ToastHelper.showShort(context, context.getResources().getString(EditorResources.Str.download_url_invalid));
            return;
        }
        final String fileName = EditorResourceUtil.getFileName(downloadUrl);
        String dirName = EditorResourceUtil.removeExtension(fileName);
        // For a dirName of "abc" the target is the cache directory path followed by "abc/";
        // installDownloadedTheme rebuilds the same path from the url, so both must derive it the
        // same way.
        String destFilePath = EditorResourceUtil.getEditorThemeCacheDir(context) + dirName + "/";

        File directory = new File(destFilePath);
        // mkdir creates only the last level, so the cache directory itself must already exist.
        if (!directory.exists()) {
            directory.mkdir();
        }

        // Progress is ignored; failure, pause and cancel all end in onDownloadCancelled, which
        // also cancels the task.
        DownloadListener2 downloadListener = new DownloadListener2() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess() {
                installDownloadedTheme(context, downloadUrl);
            }

            @Override
            public void onFailed() {
                onDownloadCancelled(context, downloadUrl);
            }

            @Override
            public void onPaused() {
                onDownloadCancelled(context, downloadUrl);
            }

            @Override
            public void onCancelled() {
                onDownloadCancelled(context, downloadUrl);
            }
        };
        DownloadManager.getInstance().addTask(downloadUrl, destFilePath, fileName, downloadListener);
        // The task is added and then started by its url, which is also the key that cancelTasks
        // uses.
        DownloadManager.getInstance().startTasks(new String[] {downloadUrl});
    }

    /**
     * Called from the download success callback with the same url; with no url or no cache path it
     * does nothing.
     */
    private void installDownloadedTheme(final Context context, String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(EditorResourceUtil.getEditorThemeCacheDir(context))) {
            return;
        }
        String fileName = EditorResourceUtil.getFileName(url);
        String dirName = EditorResourceUtil.removeExtension(fileName);
        String destFilePath = EditorResourceUtil.getEditorThemeCacheDir(context) + dirName + "/";
        // The archive is unzipped into its own directory, which is then searched for the .theme
        // and .lic files.
        EditorResourceUtil.unzip(destFilePath + fileName, destFilePath);
        String themeFilePath = EditorResourceUtil.findFileBySuffix(destFilePath, ".theme");
        String licFilePath = EditorResourceUtil.findFileBySuffix(destFilePath, ".lic");
        EditThemeItem item = findItemByUrl(url);
        // Both files are required. If either is missing, the item, when found, gets status 16 and
        // the listener is not notified.
        if (TextUtils.isEmpty(themeFilePath) || TextUtils.isEmpty(licFilePath)) {
            ToastHelper.showShort(context, EditorResources.Str.video_editor_theme_install_failed);
            if (null != item) {
                item.setDownloadStatus(16);
            }
            BLog.e("EditThemeItemProvider", "theme file not found after unzip");
            return;
        }
        // If no list item has this url, the files stay unpacked but nothing is installed until a
        // later cache scan.
        if (item != null) {
            EditTheme editTheme = item.getEditTheme();
            if (editTheme != null) {
                editTheme.setFilePath(themeFilePath);
                editTheme.setLicPath(licFilePath);
            }
            item.setFileStatus(1);
            installTheme(item);
            notifyListener(item);
        }
    }

    /**
     * Returns the first item whose edit theme has this download url; items without an edit theme
     * are skipped.
     */
    @Nullable
    private EditThemeItem findItemByUrl(String url) {
        if (TextUtils.isEmpty(url) || EditUtils.isListEmpty(themeItems)) {
            return null;
        }
        for (EditThemeItem temp : themeItems) {
            if (temp == null || temp.getEditTheme() == null) {
                continue;
            }
            if (TextUtils.equals(url, temp.getEditTheme().getDownloadUrl())) {
                return temp;
            }
        }
        return null;
    }

    /**
     * Shared by failure, pause and cancel: it shows a tip, sets the item's status to 4, cancels
     * the task and notifies with null rather than the item.
     */
    private void onDownloadCancelled(Context context, String url) {
        MaterialDownloadTips.showMaterialDownloadFailed(context);
        BLog.e("EditThemeItemProvider", "onDownloadCancelled " + url);

        EditThemeItem fItem = findItemByUrl(url);
        if (fItem != null) {
            fItem.setDownloadStatus(4);
        }
        DownloadManager.getInstance().cancelTasks(url);
        notifyListener(null);
    }

    /**
     * Does nothing when the streaming context or its asset package manager is unavailable, leaving
     * the item's status and theme id untouched.
     */
    private void installTheme(EditThemeItem themeItem) {
        NvsStreamingContext context = NvsStreamingContext.getInstance();
        if (context == null) {
            return;
        }
        NvsAssetPackageManager manager = context.getAssetPackageManager();
        if (manager == null) {
            return;
        }
        installPackageTheme(manager, themeItem);
    }

    private void installPackageTheme(NvsAssetPackageManager manager, EditThemeItem themeItem) {
        StringBuilder builder = new StringBuilder();
        EditTheme editTheme = themeItem.getEditTheme();
        if (editTheme == null) {
            BLog.e("EditThemeItemProvider", "installPackageTheme failed item have no editTheme");
            return;
        }
        // The builder receives the package id from the SDK, and that id becomes the theme id on
        // success.
        int result = manager.installAssetPackage(editTheme.getFilePath(), editTheme.getLicPath(), 4, true, builder);
        BLog.e("EditThemeItemProvider", "install theme package result: " + result);
        // Result codes 0 and 2 both count as success; any other code clears the theme id and sets
        // download status 16.
        boolean fail = (0 == result || 2 == result) ? false : true;
        if (fail) {
            editTheme.setThemeId("");
            themeItem.setDownloadStatus(16);
        } else {
            editTheme.setThemeId(builder.toString());
            themeItem.setDownloadStatus(8);
        }
    }

    /**
     * May pass null, as onDownloadCancelled does; with no listener set, changes go unreported.
     */
    private void notifyListener(@Nullable EditThemeItem themeItem) {
        if (listener != null) {
            listener.onThemeItemChanged(themeItem);
        }
    }

    public interface ThemeItemListener {
        void onThemeItemChanged(EditThemeItem themeItem);
    }
}
