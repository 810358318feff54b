/*
 * Tracks the filter resources already unpacked on disk and supplies the fixed built-in filters.
 * The constructor scans the effects cache directory once and maps each folder name to a FilterItem
 * describing the .png, .videofx and .lic files inside. matchRemoteFilters later copies those paths
 * onto remote items whose download name matches. It also reports videofx items to the update
 * listener, which must be set beforehand for the report to reach anyone.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilter;
import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.danmaku.android.log.BLog;

public class EditFxFilterLocalDelegate {

    private static final String LOG_TAG = "EditFxFilterItemLocalDelegate";

    // <filter_name, (image_file, videofx_file, lic_file)>
    private Map<String, FilterItem> filterMap;
    /** 监听滤镜资源解包更新后回调 */
    private FilterUpdateListener updateListener;

    public EditFxFilterLocalDelegate() {
        filterMap = new HashMap<>();
        loadLocalFilters();
    }

    public void setUpdateListener(FilterUpdateListener listener) {
        updateListener = listener;
    }

    /**
     * 处理本地已下载的滤镜数据
     */
    public void matchRemoteFilters(List<FilterItem> filters) {
        // There is nothing to match when no local folders were found or the list is empty.
        if (filterMap.isEmpty() || EditUtils.isListEmpty(filters)) {
            return;
        }

        for (FilterItem item : filters) {
            // Example: a download URL ending in /abc.zip yields key abc, matching a cache folder
            // named abc.
            String name = EditorResourceUtil.removeExtension(
                EditorResourceUtil.stripDirectoryPrefix(item.filter.downloadUrl));
            if (filterMap.containsKey(name)) {
                // 本地已下载
                item.origin = 1;
                EditFxFilter filter = filterMap.get(name).filter;
                // Only type 0 and type 1 entries copy paths; type 1 also copies the licence path
                // and triggers installation through the listener.
                if (filter.type == 0) {
                    // 简单滤镜
                    item.filter.path = filter.path;
                } else if (filter.type == 1) {
                    // videofx 滤镜，需要借助授权文件安装
                    item.filter.path = filter.path;
                    item.filter.lic = filter.lic;
                    notifyFilterUpdated(item);
                }
            }
        }
    }

    /**
     * 内置滤镜数据
     */
    public ArrayList<FilterItem> getBuiltinFilters(Context context) {
        ArrayList<FilterItem> list = new ArrayList<>();

        // Returned in insertion order; initFilters sorts the list before use.
        list.add(FilterProvider.getNoneFilter(context));
        list.add(FilterProvider.getBeautyFilter(context));
        list.add(FilterProvider.getInkFilter(context));
        list.add(FilterProvider.getComicFilter(context));
        return list;
    }

    /**
     * 载入本地拷贝的滤镜资源文件
     */
    public void loadLocalFilters() {
        // Clearing first makes a rescan replace the earlier result rather than add to it.
        filterMap.clear();

        String filterDirPath = EditorResourceUtil.getFxCacheDir();
        if (TextUtils.isEmpty(filterDirPath)) {
            BLog.e(LOG_TAG, "illegalArgument filter directory path null");
            return ;
        }

        File filterDir = new File(filterDirPath);
        if (filterDir == null || !filterDir.exists()) {
            BLog.e(LOG_TAG, "illegalArgument filter directory file null or not exist");
            return ;
        }

        File[] files = filterDir.listFiles();
        // listFiles returns null when the path is not a readable directory.
        if (files == null) {
            BLog.e(LOG_TAG, "illegalArgument filter directory empty");
            return ;
        }

        for (int i = 0; i < files.length; ++i) {
            if (!files[i].isDirectory()) {
                // 不是文件目录，丢弃
                continue;
            }

            File[] files2 = files[i].listFiles();
            if (files2 != null) {
                // 每个目录对应一组滤镜资源
                String name = EditorResourceUtil.removeExtension(files[i].getName());
                FilterItem item = new FilterItem();
                filterMap.put(name, item);

                EditFxFilter filter = item.filter;
                for (int k = 0; k < files2.length; ++k) {
                    String filePath = files2[k].getPath();
                    String fileName = files2[k].getName();
                    // Later files overwrite earlier ones of the same kind, and a folder with both
                    // .png and .videofx ends up with the type of whichever came last in listing
                    // order.
                    if (fileName.toLowerCase(Locale.US).endsWith(".png")) {
                        // 特效图片
                        filter.path = filePath;
                        filter.name = fileName;
                        filter.type = 0;
                        filter.packageId = "Lut";
                    } else if (fileName.toLowerCase(Locale.US).endsWith(".videofx")) {
                        // videofx 特效包
                        filter.path = filePath;
                        filter.type = 1;
                    } else if (fileName.toLowerCase(Locale.US).endsWith(".lic")) {
                        // 授权文件
                        filter.lic = filePath;
                    }
                }
            }
        }
    }

    private void notifyFilterUpdated(FilterItem item) {
        if (updateListener != null) {
            updateListener.onFilterUpdated(item);
        }
    }
}
