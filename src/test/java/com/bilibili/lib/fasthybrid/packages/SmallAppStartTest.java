package com.bilibili.lib.fasthybrid.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.bilibili.bangumi.BangumiTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import kotlin.Pair;
import tv.danmaku.bili.AppStart;

/**
 * The small apps' start: the module's start hands the package loader the app's context, under
 * which the base script's folders are made, and an app's config reads what it leaves out as its
 * defaults (its window config names no path).
 */
@RunWith(RobolectricTestRunner.class)
public class SmallAppStartTest {

    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void theStartHandsThePackageLoaderTheAppsFolders() throws Exception {
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);

        Pair<File, File> dirs = PackageLoader2.INSTANCE.createBaseAndTempDirs();
        assertEquals(new File(app.getFilesDir(), "smallapp/base"), dirs.getFirst());
        assertTrue(dirs.getSecond().isDirectory());
    }

    @Test
    public void anAppsConfigKeepsTheDefaultsOfWhatItLeavesOut() {
        SAConfigOriginal config = JSON.parseObject("{\"pages\": [{\"path\": \"/pages/index\"}],"
                + " \"window\": {\"navigationBarTitleText\": \"Shop\", \"onReachBottomDistance\": 10}}", SAConfigOriginal.class);

        assertEquals("/pages/index", config.getPages().get(0).getPath());
        assertEquals("Shop", config.getWindow().getNavigationBarTitleText());
        assertEquals(10, config.getWindow().getOnReachBottomDistance());
        assertEquals("", config.getWindow().getPath());
        assertEquals(SAPageConfig.DEFAULT_BACKGROUND_COLOR, config.getWindow().getBackgroundColor());
        assertTrue(config.getWindow().isShowBack());
        assertEquals(SATimeoutConfig.Companion.getDEFAULT(), config.getNetworkTimeout());
        assertTrue(config.getRendersPath().isEmpty());
    }
}
