/*
 * Keeps the last tab configuration on disk as JSON in home_tab.data under the app files directory,
 * and turns it back into bottom tabs, category tabs and top menus. Each getter loads the file
 * lazily through ensureTabResponse. It then hands its section, the value 2 and the AB test group
 * id to a MainResourceManager resolver. The static saveToDisk and deleteCache change the file
 * under the class lock. An instance that has already loaded keeps its copy and does not see later
 * writes.
 */
package tv.danmaku.bili.ui.main2.resource;

import android.content.Context;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.bilibili.base.BiliContext;
import com.bilibili.commons.io.FileIo;

import java.io.File;
import java.io.IOException;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class HomeTabCache {

    /**
     * The parsed response, kept once loaded. It stays null while the file is missing or
     * unreadable, so every getter call retries the disk read.
     */
    private MainResourceManager.TabResponse tabResponse;

    @Nullable
    private MainResourceManager.TabResponse ensureTabResponse() {
        if (tabResponse == null) {
            tabResponse = readFromDisk();
        }
        return tabResponse;
    }

    /**
     * Reads the field directly, so it must run after ensureTabResponse. Returns null when there is
     * no response or no abTest block.
     */
    @Nullable
    private String getAbTestGroupId() {
        return tabResponse != null && tabResponse.abTest != null ? tabResponse.abTest.groupId : null;
    }

    /**
     * Returns null, not an empty list, when the file yields no response, no tabData or no bottom
     * section.
     */
    @Nullable
    List<BottomTab> getBottomTabs() {
        MainResourceManager.TabResponse response = ensureTabResponse();
        return response != null &&
                response.tabData != null &&
                response.tabData.bottom != null ?
                MainResourceManager.resolveBottomTabs(
                        tabResponse.tabData.bottom,
                        2,
                        getAbTestGroupId()) : null;
    }

    @Nullable
    List<CategoryTab> getCategoryTabs() {
        MainResourceManager.TabResponse response = ensureTabResponse();
        return response != null &&
                response.tabData != null &&
                response.tabData.tab != null ?
                MainResourceManager.resolveCategoryTabs(tabResponse.tabData.tab, 2, getAbTestGroupId()) :
                null;
    }

    @Nullable
    List<TopMenuItem> getTopMenus() {
        MainResourceManager.TabResponse response = ensureTabResponse();
        return response != null &&
                response.tabData != null &&
                response.tabData.top != null ?
                MainResourceManager.resolveTopMenus(
                        tabResponse.tabData.top,
                        2,
                        getAbTestGroupId()) :
                null;
    }

    /**
     * As a static synchronized method it holds the class monitor, the same one the inner block and
     * the writers take, so a read never overlaps a save or delete. I/O and parse errors are logged
     * and the result is null.
     */
    @Nullable
    private synchronized static MainResourceManager.TabResponse readFromDisk(){
        MainResourceManager.TabResponse tabResponse = null;
        Context context = BiliContext.getApplication();
        if (context != null) {
            File file = new File(context.getFilesDir(), "home_tab.data");
            if (file.exists()) {
                String data = null;
                try {
                    synchronized (HomeTabCache.class) {
                        data = FileIo.readFileToString(file);
                    }
                } catch (IOException e) {
                    BLog.e(e.getMessage(), e);
                }
                if (data != null) {
                    try {
                        tabResponse = JSON.parseObject(data, MainResourceManager.TabResponse.class);
                    } catch (Exception e) {
                        BLog.e(e.getMessage(), e);
                    }
                }
            }
        }
        return tabResponse;
    }

    static void saveToDisk(MainResourceManager.TabResponse tabData) {
        Context context = BiliContext.getApplication();
        if (context != null) {
            String json = JSON.toJSONString(tabData);
            File file = new File(context.getFilesDir(), "home_tab.data");
            // The existing file is removed before the locked write. If the write then fails, the
            // error is only logged and the earlier copy is already gone.
            if (file.exists()) {
                file.delete();
            }
            try {
                synchronized (HomeTabCache.class) {
                    FileIo.writeStringToFile(file, json);
                }
            } catch (IOException e) {
                BLog.e(e.getMessage(), e);
            }
        }
    }

    /**
     * Removes the file under the class lock. Responses already loaded into instances stay in
     * memory.
     */
    static void deleteCache() {
        Context context = BiliContext.getApplication();
        if (context != null) {
            try {
                synchronized (HomeTabCache.class) {
                    File file = new File(context.getFilesDir(), "home_tab.data");
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                BLog.e(e.getMessage(), e);
            }
        }
    }
}
