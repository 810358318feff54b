/*
 * Holds the filter panel's state: a flat list of filter items, a list of categories, and the
 * current category and filter selection that the panel reads through the getters. The constructor
 * fetches the install service, creates the local and remote delegates and calls initFilters.
 * initFilters starts the remote category request and fills both lists with the custom-effect
 * category and the built-in filters. When the request succeeds, onCategoriesLoaded rebuilds both
 * lists and records each category's start offset in the flat list. Later calls sync the selection
 * to a clip's filter and unpack downloaded packages, reporting through ProviderCallback, which
 * must be set before applyClipFilter or any download result.
 */
package app.player;

import app.SpecialFilterCategory;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.lib.mod.ModResource;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilter;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterClip;
import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class EditFxFilterItemProvider {

    private static final String LOG_TAG = "EditFxFilterItemProvider";

    protected Context context;
    /**
     * Package install service from the editor manager; when it is null, resolvePackageId does
     * nothing.
     */
    private AssetPackageInstaller installer;

    protected EditFxFilterLocalDelegate localDelegate;
    protected EditFxFilterRemoteDelegate remoteDelegate;

    /** 所有滤镜列表 */
    protected List<FilterItem> filters;
    /** 滤镜分类列表*/
    protected List<FilterCategory> categories;

    /** 记录不同分类之间的选择状态 */
    protected FilterCategory selectedCategory;
    /**
     * Null until a default is picked, or after applyClipFilter finds no in-range position.
     */
    @Nullable
    protected FilterItem selectedFilter;

    /**
     * Used without a null check, so setCallback has to run before selection syncs and download
     * results.
     */
    private ProviderCallback callback;

    /**
     * 根据滤镜项下标寻找所属分类下标
     */
    public int findCategoryIndex(int selectedFilterIndex) {
        // Search starts at index 1, skipping the custom-effect category at 0, and defaults to 1.
        // Example: offsets 0, 0, 5, 9 and filter index 7 give 2. An index of -1 matches nothing
        // and returns 1.
        int selectedIndex = 1;
        for (int i = 1; i < categories.size(); ++i) {
            if (selectedFilterIndex >= categories.get(i).selectedIndex) {
                selectedIndex = i;
            }
        }

        return selectedIndex;
    }

    public interface ProviderCallback {
        /** 切换选项时回调 */
        void onSelectionChanged(int categoryIndex, int filterIndex);
        /** 滤镜解压后需要更新素材库 */
        void onFilterChanged(FilterItem item);
        /** 下载或解压失败 */
        void onFailed();
    }

    public EditFxFilterItemProvider(Context context) {
        this.context = context;
        // The cast expects an AssetPackageInstaller under this key; a null result leaves package
        // ids unresolved.
        installer = (AssetPackageInstaller) EditVideoManager.getInstance().getService("install_package");

        filters = new ArrayList<>();
        categories = new ArrayList<>();
        localDelegate = new EditFxFilterLocalDelegate();
        // Videofx resources matched on disk are installed through resolvePackageId as soon as the
        // local delegate reports them.
        localDelegate.setUpdateListener(item -> resolvePackageId(item));

        remoteDelegate = new EditFxFilterRemoteDelegate();

        // Called from the constructor, so an override runs before any subclass field initializers,
        // and the remote request has already started when construction returns.
        initFilters(context);
    }

    public void setCallback(ProviderCallback callback) {
        this.callback = callback;
    }

    /**
     * 当前选中首个分类（自定义特效）且存在其他分类时，改为选中第二个分类
     */
    public void selectDefaultCategory() {
        // indexOf compares with equals; a null or unknown selection gives -1 and is left
        // unchanged.
        if (categories.indexOf(selectedCategory) == 0 && categories.size() > 1) {
            selectedCategory = categories.get(1);
        }
    }

    // Filter item

    @Nullable
    public FilterItem getFilter(int position) {
        // Out-of-range positions return null instead of throwing.
        return EditUtils.isValidIndex(filters, position) ? filters.get(position) : null;
    }

    public int getFilterCount() {
        return filters.size();
    }

    /** 获取已选中滤镜项在List中的下标 */
    public int getSelectedFilterIndex() {
        // Returns -1 when nothing is selected or the selection is not in the current list.
        return filters.indexOf(selectedFilter);
    }

    @Nullable
    public FilterItem getSelectedFilter() {
        return selectedFilter;
    }

    public void setSelectedFilter(FilterItem filterItem) {
        selectedFilter = filterItem;
    }

    // Filter category

    @Nullable
    public FilterCategory getCategory(int position) {
        return EditUtils.isValidIndex(categories, position) ? categories.get(position) : null;
    }

    public int getCategoryCount() {
        return categories.size();
    }

    public int getSelectedCategoryIndex() {
        return categories.indexOf(selectedCategory);
    }

    @Nullable
    public FilterCategory getSelectedCategory() {
        return selectedCategory;
    }

    /**
     * 设置新选定分类
     * @return 新选项是否和原选项不同
     */
    public boolean setSelectedCategory(@NonNull FilterCategory item) {
        boolean changed;

        // Compares by identity, so an equal but distinct category instance still counts as a
        // change.
        if (item == selectedCategory) {
            changed = false;
        } else {
            selectedCategory = item;
            changed = true;
        }

        return changed;
    }

    // Biz

    /**
     * 根据视频段落特效展示结果
     */
    public void applyClipFilter(@Nullable EditFxFilterClip fxFilterClip) {
        // This branch takes a clip whose filter is missing or is not the none package; a null clip
        // or the none package goes to the else branch.
        if (fxFilterClip != null
            && (fxFilterClip.getEditFilter() == null
                || (!FxFilterUtils.isNoneFilter(fxFilterClip.getEditFilter().packageId)))) {
            // In this class a null or unmatched filter gives -1, which clears the selection below.
            int position = findFilterIndex(fxFilterClip.getEditFilter());
            if (position > -1 && position < filters.size()) {
                selectedFilter = filters.get(position);
            } else {
                selectedFilter = null;
            }

            // A SpecialFilterCategory selection stays put; otherwise the category follows the
            // filter. With a single category index 0 is used, since this class's findCategoryIndex
            // never returns less than 1.
            if (!(selectedCategory instanceof SpecialFilterCategory)) {
                int categoryIndex = findCategoryIndex(position);
                // 自定义特效一直展示；其他分类根据选中滤镜匹配分类
                if (categories != null) {
                    if (categories.size() > 1) {
                        selectedCategory = categories.get(categoryIndex);
                    } else if (categories.size() == 1){
                        selectedCategory = categories.get(0);
                    }
                }
            }
        } else {
            // 已经选中了空滤镜
            selectedFilter = filters.get(0);

            if (!(selectedCategory instanceof SpecialFilterCategory)) {
                if (categories != null) {
                    if (categories.size() > 1) {
                        // Index 1 is the first category after the custom-effect one.
                        selectedCategory = categories.get(1);
                    } else if (categories.size() == 1){
                        selectedCategory = categories.get(0);
                    }
                }
            }
        }

        // Both indices are recomputed from the lists, so the callback gets -1 for a null selection
        // or one that is not present.
        int filterIndex = selectedFilter != null ? filters.indexOf(selectedFilter) : -1;
        int categoryIndex = categories != null ? categories.indexOf(selectedCategory) : -1;

        callback.onSelectionChanged(categoryIndex, filterIndex);
    }

    /**
     * 取消未完成的下载任务
     */
    public void startDownloads() {
        // Passes all collected URLs to DownloadManager.removeTasks in one call; nothing is called
        // when the list is empty.
        ArrayList<String> urls = collectPendingDownloads();
        if (urls.size() > 0) {
            String[] uris = urls.toArray(new String[urls.size()]);
            DownloadManager.getInstance().removeTasks(uris);
        }
    }

    /**
     * 获取待完成下载滤镜链接
     */
    private ArrayList<String> collectPendingDownloads() {
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 0; i < filters.size(); ++i) {
            FilterItem filter = filters.get(i);
            // Collects the download URL of each filter for which DownloadStatus2.isCompleted
            // holds.
            if (DownloadStatus2.isCompleted(filter.status)) {
                urls.add(filter.getDownloadUrl());
            }
        }
        return urls;
    }

    /**
     * 返回特定特效项目在List中的下标
     */
    protected int findFilterIndex(@Nullable EditFxFilter fxFilter) {
        // Matches on filter id and the first match wins; -1 means null input or no match, where
        // EditFxFilterDefaultProvider returns 0.
        if (fxFilter == null) {
            return -1;
        }
        for (int i = 0; i < filters.size(); ++i) {
            FilterItem item = filters.get(i);
            if (item.filter != null && item.filter.id == fxFilter.id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 滤镜下载完毕后，解包
     * @param fileName 滤镜的下载地址
     */
    public void applyDownloadedFilter(String fileName) {
        // Items are found by comparing their download URL with fileName; when nothing matches,
        // nothing changes and no callback fires.
        FilterItem item = findFilterByName(fileName);
        if (item != null) {
            // Status and origin are set before unpacking, so they change even if the type switch
            // below reports failure.
            item.status = 8;
            item.origin = 1;
            // The cache folder is named after the file with directory and extension removed.
            // Example: a name ending in /abc.zip unzips <fxCacheDir>abc/abc.zip into
            // <fxCacheDir>abc/.
            String onlyName = EditorResourceUtil.removeExtension(
                EditorResourceUtil.stripDirectoryPrefix(fileName));
            String lutDirPath = EditorResourceUtil.getFxCacheDir() + onlyName + "/";
            EditorResourceUtil.unzip(lutDirPath + EditorResourceUtil.stripDirectoryPrefix(fileName),
                lutDirPath);
            // 滤镜解压完毕后
            switch (item.filter.type) {
                // Type 0 passes the first .png found to filter.update. Type 1 records the .videofx
                // and .lic paths and installs them for a package id. Any other type reports
                // failure.
                case 0:
                    // 简单滤镜
                    String lutPNGPath = EditorResourceUtil.findFileBySuffix(lutDirPath, ".png");
                    item.filter.update(lutPNGPath, "", "Lut");
                    // 通知滤镜已更新
                    callback.onFilterChanged(item);
                    break;
                case 1:
                    // videofx 滤镜
                    String videoFXPath = EditorResourceUtil.findFileBySuffix(lutDirPath, ".videofx");
                    item.filter.path = videoFXPath;
                    String lic = EditorResourceUtil.findFileBySuffix(lutDirPath, ".lic");
                    item.filter.lic = lic;

                    // Install needs both the path and the lic set just above.
                    resolvePackageId(item);
                    // 通知滤镜已更新
                    callback.onFilterChanged(item);
                    break;
                default:
                    callback.onFailed();
                    break;
            }
        }
    }

    /**
     * 获取mod资源中的小美好滤镜图片，赋值给滤镜项
     */
    public void applyModFilter(@NonNull ModResource modResource) {
        // Writes to whatever item sits at index 1, so the list must hold at least two entries.
        FilterItem item = filters.get(1);
        File pngFile = modResource.findFile("xiaomeihao.png");
        // A missing file leaves the item untouched and fires no callback.
        if (pngFile != null && pngFile.exists()) {
            item.status = 8;
            item.origin = 1;
            item.filter.path = pngFile.getAbsolutePath();
            callback.onFilterChanged(item);
        }
    }

    /**
     * 下载失败，更新特效项状态
     */
    public void markDownloadFailed(String packageName) {
        FilterItem item = findFilterByName(packageName);
        if (item != null) {
            // Unknown names are ignored without calling onFailed.
            item.status = 4;
            callback.onFailed();
        }
    }

    /**
     * 根据下载地址，返回对应的滤镜项
     */
    @Nullable
    private FilterItem findFilterByName(String downloadUrl) {
        Iterator<FilterItem> iter = filters.iterator();
        while (iter.hasNext()) {
            FilterItem item = iter.next();
            // TextUtils.equals treats two nulls as equal, so a null argument matches the first
            // item without a download URL.
            if (TextUtils.equals(item.getDownloadUrl(), downloadUrl)) {
                return item;
            }
        }
        return null;
    }

    // 初始化操作
    /**
     * 初始化panel相关数据
     */
    protected void initFilters(Context context) {
        // 向远端请求特效列表
        remoteDelegate.loadCategories(createRemoteCallback());

        // 添加自定义特效分类
        FilterCategory category = VisualEffectRegistry.getCustomEffect(context);
        // The custom-effect category is added first, so it sits at index 0 until
        // onCategoriesLoaded rebuilds the list.
        categories.add(category);
        // 获取内置本地滤镜列表
        ArrayList<FilterItem> builtinFilters = localDelegate.getBuiltinFilters(context);
        // Built-ins are sorted by FilterItem's own ordering, and the first becomes the default
        // only if nothing was selected.
        if (!EditUtils.isListEmpty(builtinFilters)) {
            filters.addAll(builtinFilters);
            Collections.sort(filters);

            if (selectedFilter == null) {
                selectedFilter = filters.get(0);
            }
        }
    }

    /**
     * A failure is only logged, and the lists keep what initFilters put in them.
     */
    protected EditFxFilterRemoteDelegate.RemoteLoadCallback createRemoteCallback() {
        return new EditFxFilterRemoteDelegate.RemoteLoadCallback() {
            @Override
            public void onLoaded(List<FilterCategory> categories) {
                onCategoriesLoaded(categories);
            }

            @Override
            public void onFailed() {
                BLog.e(LOG_TAG, "failed load filter data");
            }
        };
    };

    /**
     * 分类列表加载完成
     * - 选择默认分类
     * - 在列表最前端添加内置滤镜
     * - 按分类展开滤镜列表
     * - 匹配本地已下载的滤镜资源
     */
    protected void onCategoriesLoaded(List<FilterCategory> data) {
        // Rebuilds the categories as the custom effect followed by the remote ones, keeping the
        // custom effect at index 0.
        categories.clear();

        FilterCategory customEffect = VisualEffectRegistry.getCustomEffect(context);
        categories.add(customEffect);
        categories.addAll(data);

        // 兼容无可用分类项时，默认选中自定义特效项
        int defaultIndex = data.size() > 0 ? 1 : 0;
        if (selectedCategory == null) {
            selectedCategory = categories.get(defaultIndex);
        }

        // 在列表最前端添加内置滤镜
        FilterProvider.insertBuiltinFilters(context, categories, filters);
        // Whatever the list holds is cut down to the single none filter at index 0; an empty list
        // stays empty.
        if (filters.size() > 0) {
            filters.clear();
            filters.add(FilterProvider.getNoneFilter(context));
        }
        int selectedIndex = 0;
        for (int i = 0; i < categories.size(); ++i) {
            FilterCategory category = categories.get(i);
            // Each category records where its filters start in the flat list, with 1 added for the
            // leading none filter once earlier filters exist. Example: sizes 2, 4, 3 give offsets
            // 0, 3, 7.
            category.selectedIndex = selectedIndex > 0 ? selectedIndex + 1 : selectedIndex;
            selectedIndex += category.filters.size();
            // 扩展滤镜列表
            filters.addAll(category.filters);
        }

        // Matching runs last so locally unpacked resources are applied to the final item objects.
        localDelegate.matchRemoteFilters(filters);
    }

    private void resolvePackageId(FilterItem item) {
        // Only type 1 items are installed, and only when the install service exists; the returned
        // id replaces packageId.
        if (installer != null) {
            EditFxFilter filter = item.filter;
            if (filter.type == 1) {
                filter.packageId = installer.installPackage(filter.path, filter.lic, 0);
            }
        }
    }
}
