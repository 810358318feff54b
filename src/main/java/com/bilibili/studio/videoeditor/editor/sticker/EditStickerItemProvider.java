/*
 * Keeps one shared catalog of editor stickers: a customize tab built from locally saved custom
 * stickers, plus category tabs fetched from the sticker service, whose items are also flattened
 * into one list. Construction installs the size templates with the streaming SDK, loads the
 * customize items and starts the asynchronous category fetch. When the response arrives, the tabs
 * are rebuilt and matched against sticker folders already in the cache directory, which are
 * installed. Downloads unzip into the same cache layout, install the package and notify change
 * listeners, while install listeners hear of each successful package install. All state lives on
 * the one instance, so initialize must run before getInstance.
 */
package com.bilibili.studio.videoeditor.editor.sticker;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import app.player.EditUtils;
import app.player.DownloadListener2;
import app.player.DownloadManager;
import app.player.ErrorLogger2;
import app.player.MaterialDownloadTips;
import app.player.RequestParams;
import app.player.StickerService;
import app.player.ToastUtils;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.editor.sticker.customize.CustomizeStickerProvider;
import com.bilibili.studio.videoeditor.editor.sticker.customize.EditCustomizeSticker;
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

public class EditStickerItemProvider {
    /**
     * 单例
     */
    @Nullable
    private static EditStickerItemProvider sInstance;


    /**
     * Maps each template size key from the asset registry to the package id the SDK returned; a
     * key whose install failed maps to the empty string, so failed keys stay present in the map.
     */
    private Map<String, String> packageIds = new HashMap<>();

    /**
     * 贴纸数据
     */
    private List<EditStickerItem> allStickerItems = new ArrayList<>();
    /**
     * Items of the customize tab: the add item first, then one per saved custom sticker, then a
     * help item when any exist; refreshItems swaps in a new list.
     */
    private List<EditStickerItem> builtinItems;
    /**
     * Customize tab at index 0 and, once a category fetch succeeds, the fetched categories after
     * it in sorted order.
     */
    private List<EditStickerTabItem> tabItems = new ArrayList<>();

    /**
     * 贴纸状态变化的监听器
     */
    private List<OnStickersChangedListener> changeListeners = new ArrayList<>();

    /**
     * 贴纸安装成功的回调
     */
    public interface OnStickerInstalledListener {
        void onStickerInstalled(EditStickerItem editFxStickerItem);
    }

    /**
     * Receives each sticker whose package the SDK installed, including stickers found on disk
     * while categories load; equal listeners are added once.
     */
    private List<OnStickerInstalledListener> installListeners = new ArrayList<>();


    public interface OnStickersChangedListener {
        void onStickersChanged();
    }

    /**
     * 初始化单例
     */
    public static void initialize(Context context) {
        // Replaces any earlier instance, so listeners registered on that instance no longer
        // receive events.
        sInstance = new EditStickerItemProvider(context);
    }

    /**
     * 获得单例
     */
    public static EditStickerItemProvider getInstance() {
        // Callers must run initialize first; otherwise this throws instead of returning null.
        if (sInstance == null) {
            throw new NullPointerException("init sticker provider first");
        }
        return sInstance;
    }

    private EditStickerItemProvider(Context context) {
        // Templates go in first so getPackageId finds the map filled; the category fetch comes
        // last because it completes later on its callback and, if it succeeds, rebuilds tabItems
        // with a fresh customize tab.
        installTemplates();
        builtinItems = new ArrayList<>();
        builtinItems.addAll(loadBuiltinItems(context));
        tabItems.add(createCustomizeTab(context));
        fetchStickerCategories(context);
    }

    /**
     * Tab type 0 gives the customize items and 1 the flattened category items, both as the live
     * internal lists, so a caller keeps the old list after refreshItems reassigns the field; any
     * other type gets a new empty list.
     */
    public List<EditStickerItem> getStickerItems(int tabType) {
        List<EditStickerItem> stickerItems;
        switch (tabType) {
            case 0:
                stickerItems = builtinItems;
                break;
            case 1:
                stickerItems = allStickerItems;
                break;
            default:
                stickerItems = new ArrayList<>();
                break;
        }
        return stickerItems;
    }

    public void addChangeListener(OnStickersChangedListener listener) {
        // Duplicates are detected with equals, so registering the same listener twice still yields
        // one callback per event.
        if (!changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    public void addInstallListener(OnStickerInstalledListener listener) {
        if (!installListeners.contains(listener)) {
            installListeners.add(listener);
        }
    }


    /**
     * 锁定被选中的贴纸
     */
    public EditStickerTabItem findTabForClip(EditFxStickerClip stickerData) {
        // Searches tabs in order and marks the match as selected on the first tab holding it; a
        // null clip or no match falls back to the default tab with its selection cleared.
        if (stickerData != null) {
            for (EditStickerTabItem tabItem : tabItems) {
                List<EditStickerItem> stickerItems = tabItem.getStickerItemList();
                for (int i = 0; i < stickerItems.size(); i++) {
                    if (isSameSticker(stickerItems.get(i), stickerData)) {
                        tabItem.setSelectItemIndex(i);
                        return tabItem;
                    }
                }
            }
        }

        return getDefaultTab();
    }

    /**
     * Checks the customize items before the category items and returns the first match, or null.
     */
    @Nullable
    public EditStickerItem findItemForClip(EditFxStickerClip clip) {
        if (clip != null) {
            for (EditStickerItem item : builtinItems) {
                if (isSameSticker(item, clip)) {
                    return item;
                }
            }

            for (EditStickerItem item : allStickerItems) {
                if (isSameSticker(item, clip)) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * 默认选中的Tab
     */
    public EditStickerTabItem getDefaultTab() {
        int size = tabItems.size();
        // With more than one tab, index 1 is the first fetched category since the customize tab
        // sits at 0; e.g. tabs [customize, A, B] give A, while a lone customize tab gives index 0.
        int selectPosition = size <= 1 ? 0 : 1;
        EditStickerTabItem tabItem = tabItems.get(selectPosition);
        // -1 means no item selected, and it overwrites any selection left by findTabForClip.
        tabItem.setSelectItemIndex(-1);
        return tabItem;
    }

    private boolean isSameSticker(EditStickerItem stickerItem, EditFxStickerClip stickerData) {
        // Sticker types must match first; equal effect sticker ids then decide, and only if that
        // fails are customize sticker ids compared, so differing effect ids with equal customize
        // ids still match.
        if (stickerItem == null || stickerData == null || stickerData.getStickerType() != stickerItem.getStickerType()) {
            return false;
        }

        if (stickerData.getEditFxSticker() != null && stickerItem.getEditFxSticker() != null
                && stickerData.getEditFxSticker().getId() == stickerItem.getEditFxSticker().getId()) {
            return true;
        }

        if (stickerData.getEditCustomizeSticker() != null && stickerItem.getEditCustomizeSticker() != null) {
            return stickerData.getEditCustomizeSticker().sticker_id == stickerItem.getEditCustomizeSticker().sticker_id;
        }

        return false;
    }

    /**
     * 根据下载URL找到编辑器贴图
     */
    @Nullable
    private EditStickerItem findItemByDownloadUrl(String downloadUrl) {
        // The first item whose effect sticker URL equals the argument wins, searching tabs and
        // then items in order.
        if (!TextUtils.isEmpty(downloadUrl) && !EditUtils.isListEmpty(tabItems)) {
            for (int i = 0; i < tabItems.size(); i++) {
                EditStickerTabItem tabItem = tabItems.get(i);
                List<EditStickerItem> stickerItems = tabItem.getStickerItemList();

                if (!EditUtils.isListEmpty(stickerItems)) {
                    for (int j = 0; j < stickerItems.size(); j++) {
                        EditStickerItem stickerItem = stickerItems.get(j);
                        if (stickerItem.getEditFxSticker() != null && downloadUrl.equals(stickerItem.getEditFxSticker().getDownloadUrl())) {
                            return stickerItem;
                        }
                    }
                }
            }
        }


        return null;
    }

    /**
     * 为已经安装的贴图标记为下载完毕
     */
    private void applyInstalledStatus(List<EditStickerItem> stickerItems, Map<String, EditStickerItem> installedItem) {
        // Each item is matched to a cached sticker by its file id; a hit sets file status 1 and
        // download status 8, copies the download fields from the cached entry, and sets type 5 for
        // a .videofx file path and 1 otherwise.
        for (EditStickerItem stickerItem : stickerItems) {
            EditFxSticker fxSticker = stickerItem.getEditFxSticker();
            String key = fxSticker.getFileId();
            EditStickerItem editSticker = installedItem.get(key);
            if (!TextUtils.isEmpty(key) && editSticker != null) {
                stickerItem.setFileStatus(1);
                stickerItem.setDownloadStatus(8);
                stickerItem.getEditFxSticker().updateDownload(editSticker.getEditFxSticker());
                stickerItem.setStickerType(stickerItem.getEditFxSticker().getFilePath().endsWith(".videofx") ? 5 : 1);
            }
        }

    }

    /**
     * 返回已经获取到本地缓存的贴图
     */
    private Map<String, EditStickerItem> scanInstalledStickers(Context context) {
        // Treats each subdirectory of the sticker cache directory as one sticker, keyed by its
        // path with the directory prefix stripped.
        Map<String, EditStickerItem> installedStickers = new HashMap<>();
        File rootDir = null;
        try {
            // A NullPointerException from the cache directory lookup is logged, and the scan then
            // returns an empty map.
            rootDir = new File(EditorResourceUtil.getEditorStickerCacheDir(context));
        } catch (NullPointerException e) {
            ErrorLogger2.log(e);
        }
        if (rootDir != null && rootDir.exists()) {
            File[] fileChildren = rootDir.listFiles();
            if (fileChildren != null && fileChildren.length > 0) {
                for (File child : fileChildren) {
                    if (child.isDirectory()) {
                        File[] stickerFileChildren = child.listFiles();
                        if (stickerFileChildren != null) {
                            EditFxSticker fxSticker = new EditFxSticker();
                            fxSticker.setFileId(EditorResourceUtil.stripDirectoryPrefix(child.getPath()));
                            // If a folder holds several matching files, the last one listed sets
                            // the path.
                            for (File resourceFile : stickerFileChildren) {
                                String filePath = resourceFile.getName();
                                if (filePath.endsWith(".animatedsticker") || filePath.endsWith(".videofx")) {
                                    fxSticker.setFilePath(resourceFile.getPath());
                                } else if (filePath.endsWith(".lic")) {
                                    fxSticker.setLicPath(resourceFile.getPath());
                                }
                            }

                            // Only stickers that pass validate are installed and returned, and
                            // each install also notifies the install listeners.
                            if (fxSticker.validate()) {
                                EditStickerItem stickerItem = new EditStickerItem();
                                stickerItem.setEditFxSticker(fxSticker);
                                installSticker(context, stickerItem);
                                if (fxSticker.getFilePath().endsWith(".videofx")) {
                                    stickerItem.setStickerType(5);
                                }
                                // Keys are folder-derived file ids, which applyInstalledStatus
                                // looks up with each item's own file id.
                                installedStickers.put(fxSticker.getFileId(), stickerItem);
                            }
                        }
                    }
                }
            }
        }

        return installedStickers;
    }

    private void installSticker(Context context, EditStickerItem stickerItem) {
        // Without a streaming context or asset package manager the item is left untouched, with no
        // status change or listener call.
        NvsStreamingContext nvsStreamingContext = NvsStreamingContext.getInstance();
        if (nvsStreamingContext != null) {
            NvsAssetPackageManager assetPackageManager = nvsStreamingContext.getAssetPackageManager();
            if (assetPackageManager != null) {
                installFxSticker(context, assetPackageManager, stickerItem);
            }
        }
    }

    private void installFxSticker(Context context, NvsAssetPackageManager assetPackageManager, EditStickerItem stickerItem) {
        StringBuilder outPackageIdStr = new StringBuilder();
        EditFxSticker fxSticker = stickerItem.getEditFxSticker();
        // The package type follows the file extension, and outPackageIdStr receives the id the SDK
        // assigns.
        int installResult = assetPackageManager.installAssetPackage(fxSticker.getFilePath(), fxSticker.getLicPath(),
                fxSticker.getFilePath().endsWith(".videofx") ? NvsAssetPackageManager.ASSET_PACKAGE_TYPE_VIDEOFX : NvsAssetPackageManager.ASSET_PACKAGE_TYPE_ANIMATEDSTICKER, true, outPackageIdStr);

        BLog.e("EditStickerItemProvider", "install fx sticker result: " + installResult);

        // Result 2 is handled the same as no error, so the package id is kept and the item marked
        // with status 8.
        if (installResult == NvsAssetPackageManager.ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR || installResult == 2) {
            fxSticker.setFxId(outPackageIdStr.toString());

            // Listeners run before the download status becomes 8, so they still see the earlier
            // status.
            for (OnStickerInstalledListener listener : installListeners) {
                if (listener != null) {
                    listener.onStickerInstalled(stickerItem);
                }
            }

            stickerItem.setDownloadStatus(8);
        } else {
            // The effect id is cleared and status 16 set so the item records the failed install.
            fxSticker.setFxId("");
            ToastUtils.showShort(context, EditorResources.Str.edit_apply_sticker_failed_msg);
            stickerItem.setDownloadStatus(16);
        }
    }

    private void installTemplates() {
        NvsStreamingContext nvsContext = NvsStreamingContext.getInstance();
        NvsAssetPackageManager manager = nvsContext.getAssetPackageManager();
        // Clearing first makes this a full rebuild, since getPackageId can call it again.
        packageIds.clear();
        Map<String, Pair<String, String>> allAssets = StickerAssetRegistry.getStickerAssets();
        // Every registry key ends up in the map, with the empty string when its asset pair is
        // missing or its install fails.
        for (String key : allAssets.keySet()) {
            Pair<String, String> stampItem = allAssets.get(key);
            if (stampItem != null) {
                StringBuilder outPackageIdStr = new StringBuilder();
                int installResult = manager.installAssetPackage(stampItem.first, stampItem.second, NvsAssetPackageManager.ASSET_PACKAGE_TYPE_ANIMATEDSTICKER, true, outPackageIdStr);
                if (installResult == NvsAssetPackageManager.ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR || installResult == 2) {
                    packageIds.put(key, outPackageIdStr.toString());
                } else {
                    BLog.e("EditStickerItemProvider", "failed install template for size: " + key);
                    packageIds.put(key, "");
                }
            } else {
                BLog.e("EditStickerItemProvider", "failed find customize sticker template to install for key : " + key);
                packageIds.put(key, "");
            }
        }
    }

    public String getPackageId(String sizeKey) {
        // An empty key returns the empty string without touching the map.
        if (TextUtils.isEmpty(sizeKey)) {
            return "";
        }

        // The map is empty only if no registry key was recorded, so this retry runs just in that
        // case.
        if (packageIds.size() == 0) {
            installTemplates();
        }

        String value = packageIds.get(sizeKey);
        // Unknown keys also give the empty string, never null.
        if (value == null) {
            value = "";
        }

        return value;
    }

    /**
     * 下载贴图资源
     */
    public void downloadSticker(final Context context, EditStickerItem stickerItem) {
        if (stickerItem != null) {
            // Without a download URL the user is told and nothing is queued.
            final String url = stickerItem.getEditFxSticker().getDownloadUrl();
            if (TextUtils.isEmpty(url)) {
                ToastUtils.showShort(context, EditorResources.Str.download_url_invalid);
                return;
            }

            String localName = EditorResourceUtil.getFileName(url);
            String filePrefix = EditorResourceUtil.removeExtension(localName);
            // The folder is the cache directory plus the URL's file name without its extension;
            // onDownloadSuccess rebuilds the same path and scanInstalledStickers later finds it as
            // one subdirectory.
            final String targetPath = EditorResourceUtil.getEditorStickerCacheDir(context) + filePrefix + "/";

            File dirFile = new File(targetPath);
            if (!dirFile.exists()) {
                // mkdir creates only this last level, so the cache directory itself must already
                // exist; the result is only logged.
                boolean result = dirFile.mkdir();
                BLog.e("EditStickerItemProvider", "downloadFxSticker make dir result: " + result);
            }

            DownloadManager.getInstance().addTask(url, targetPath, localName, new DownloadListener2() {
                @Override
                public void onProgress(int i) {

                }

                @Override
                public void onSuccess() {
                    onDownloadSuccess(context, url);
                }

                @Override
                public void onFailed() {
                    // Failed, paused and cancelled downloads all take the same cancel path.
                    onDownloadCancelled(context, url);
                }

                @Override
                public void onPaused() {
                    onDownloadCancelled(context, url);
                }

                @Override
                public void onCancelled() {
                    onDownloadCancelled(context, url);
                }
            });

            // addTask only queues the task; this starts it by URL.
            DownloadManager.getInstance().startTasks(new String[]{url});
        }
    }

    private void onDownloadSuccess(Context context, String url) {
        BLog.e("EditStickerItemProvider", "onDownloadSuccess " + url);
        // The cache directory is checked again since this runs later, on the download callback.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(EditorResourceUtil.getEditorStickerCacheDir(context))) {
            String localName = EditorResourceUtil.getFileName(url);
            String filePrefix = EditorResourceUtil.removeExtension(localName);
            final String targetPath = EditorResourceUtil.getEditorStickerCacheDir(context) + filePrefix + "/";
            // The archive is extracted beside itself, so the folder then holds the effect file,
            // the .lic file and the archive.
            EditorResourceUtil.unzip(targetPath + localName, targetPath);
            String stickerPath = EditorResourceUtil.findFileBySuffix(targetPath, ".animatedsticker");
            String videoFxPath = EditorResourceUtil.findFileBySuffix(targetPath, ".videofx");
            String licPath = EditorResourceUtil.findFileBySuffix(targetPath, ".lic");

            // A license plus one effect file is required; otherwise the item keeps its status and
            // listeners are not notified.
            if ((TextUtils.isEmpty(stickerPath) && TextUtils.isEmpty(videoFxPath)) || TextUtils.isEmpty(licPath)) {
                ToastUtils.showShort(context, EditorResources.Str.edit_apply_sticker_failed_msg);
                BLog.e("EditStickerItemProvider", "sticker file not found after unzip");
                return;
            }

            EditStickerItem downloaded = findItemByDownloadUrl(url);
            if (downloaded != null) {
                EditFxSticker fxSticker = downloaded.getEditFxSticker();
                fxSticker.setLicPath(licPath);
                downloaded.setFileStatus(1);
                // When both files exist the animated sticker wins with type 1; a video effect
                // alone gives type 5.
                if (!TextUtils.isEmpty(stickerPath)) {
                    downloaded.setStickerType(1);
                    fxSticker.setFilePath(stickerPath);
                } else if (!TextUtils.isEmpty(videoFxPath)) {
                    downloaded.setStickerType(5);
                    fxSticker.setFilePath(videoFxPath);
                }

                // Installing sets the download status first, so listeners are notified after it.
                installSticker(context, downloaded);
                notifyChangeListeners();
            }
        }
    }

    private void onDownloadCancelled(Context context, String url) {
        showNetworkError(context);
        BLog.e("EditStickerItemProvider", "onDownloadCancelled " + url);
        // Status 4 goes to the first item with this URL, if any, before the task is cancelled and
        // listeners refreshed.
        EditStickerItem downloaded = findItemByDownloadUrl(url);
        if (downloaded != null) {
            downloaded.setDownloadStatus(4);
        }
        DownloadManager.getInstance().cancelTasks(url);
        notifyChangeListeners();
        MaterialDownloadTips.showMaterialDownloadFailed(context);
    }

    private void showNetworkError(Context context) {
        ToastUtils.showLong(context, EditorResources.Str.edit_network_failed_tips);
    }

    private void notifyChangeListeners() {
        for (OnStickersChangedListener changeListener : changeListeners) {
            if (changeListener != null) {
                changeListener.onStickersChanged();
            }
        }
    }

    /**
     * Reloads the customize items and reports true only when their count grew, e.g. 3 to 4 after
     * adding a sticker; a deletion or unchanged list gives false, and the field now points to a
     * new list.
     */
    public boolean refreshItems(Context context) {
        boolean added = false;
        int size = builtinItems.size();
        builtinItems = loadBuiltinItems(context);
        if (builtinItems.size() > size) {
            added = true;
        }

        return added;
    }


    /**
     * 获取所有的分类的贴纸
     */
    public List<EditStickerTabItem> getTabItems(Context context) {
        // The fetch is asynchronous, so only the customize tab is still returned on this call.
        if (tabItems.size() <= 1) {
            fetchStickerCategories(context);
        }

        return tabItems;
    }

    /**
     * 创建自定义tab
     */
    private EditStickerTabItem createCustomizeTab(Context context) {
        EditStickerTabItem customizeTab = new EditStickerTabItem();
        customizeTab.setLabel(getCustomizeLabel(context));
        // Start position 0 and tab type 0 match getStickerItems(0).
        customizeTab.setStartPosition(0);
        customizeTab.setTabType(0);
        return customizeTab;
    }

    private String getCustomizeLabel(Context context) {
        return context.getResources().getString(EditorResources.Str.video_editor_customize);
    }

    /**
     * 从本地获取自定义的数据
     */
    private List<EditStickerItem> loadBuiltinItems(Context context) {
        List<EditStickerItem> stickerItems = new ArrayList<>();

        /***添加自定义按钮***/
        EditStickerItem customizeAddItem = new EditStickerItem(3);
        // The add item always comes first, even with no saved stickers, so the list is never
        // empty.
        stickerItems.add(customizeAddItem);

        List<EditCustomizeSticker> editCustomizeStickers = CustomizeStickerProvider.getInstance(context).getStickers();
        if (!EditUtils.isListEmpty(editCustomizeStickers)) {
            for (EditCustomizeSticker customizeSticker : editCustomizeStickers) {
                // Each saved sticker gets file status 1, its rank as priority and a duration of
                // 3000000; e.g. two stickers give four items with the help item, none gives just
                // the add item.
                EditStickerItem stickerItem = new EditStickerItem(2);
                stickerItem.setEditCustomizeSticker(customizeSticker);
                stickerItem.setFileStatus(1);
                stickerItem.setPriority(customizeSticker.rank);
                stickerItem.setDuration(3000000L);
                stickerItems.add(stickerItem);
            }

            EditStickerItem customizeHelpItem = new EditStickerItem(4);
            stickerItems.add(customizeHelpItem);
        }


        return stickerItems;
    }


    /**
     * synchronized covers only building and queuing the request; the response is handled later in
     * the callback, outside the lock.
     */
    private synchronized void fetchStickerCategories(final Context context) {
        ServiceFactory.create(StickerService.class).getStickerWithCategoryList(RequestParams.getAccessKey()).enqueue(new OkRetroGeneralCallback<GeneralResponse<VideoFxStickerWithCategoryBean>>() {
            @Override
            public void onSuccess(GeneralResponse<VideoFxStickerWithCategoryBean> generalResponse) {
                if (generalResponse != null && generalResponse.data != null) {
                    onCategoriesLoaded(context, generalResponse);
                } else {
                    // A null response or null data only logs and leaves the current tabs as they
                    // are.
                    String message = generalResponse == null ? "result null" : generalResponse.message;
                    BLog.e("EditStickerItemProvider", message);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                BLog.e("EditStickerItemProvider", "failed init sticker with category on error: " + throwable.getLocalizedMessage());
            }
        });
    }

    private void onCategoriesLoaded(Context context, GeneralResponse<VideoFxStickerWithCategoryBean> response) {
        List<VideoFxStickerWithCategoryBean.VideoFxStickerCategoryBean> stickerCategories = response.data.fxStickerCategoryList;
        // A missing category list keeps the previous tabs; otherwise both lists are rebuilt from
        // scratch.
        if (stickerCategories == null) {
            BLog.e("EditStickerItemProvider", "response data null");
        } else {
            tabItems.clear();
            allStickerItems.clear();

            int startIndex = 0;
            for (int i = 0; i < stickerCategories.size(); i++) {
                EditStickerTabItem tabItem = new EditStickerTabItem(stickerCategories.get(i));
                tabItems.add(tabItem);
                allStickerItems.addAll(tabItem.getStickerItemList());
                // Each tab's start position is the index of its first item in allStickerItems;
                // e.g. categories of 3 and 2 items start at 0 and 3.
                tabItem.setStartPosition(startIndex);
                startIndex = allStickerItems.size();
            }

            // Cached sticker folders are installed and matched against the fresh items before the
            // tabs are sorted.
            applyInstalledStatus(allStickerItems, scanInstalledStickers(context));

            Collections.sort(tabItems);

            // The customize tab is inserted after sorting so it stays at index 0.
            tabItems.add(0, createCustomizeTab(context));
        }
    }
}
