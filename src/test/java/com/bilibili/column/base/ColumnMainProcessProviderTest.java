package com.bilibili.column.base;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.os.Environment;

import com.bilibili.app.history.model.HistoryItem;
import com.bilibili.app.history.storage.PlayerDbHistoryStorage;
import com.bilibili.lib.router.ModuleHistory;
import com.bilibili.lib.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColumnMainProcessProviderTest {

    /** The article page's history call, through the main process's provider, lands in the reading history. */
    @Test
    public void savedArticleShowsInTheHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the history database refuses writes on a full disk: this phone has room
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
        Router.getGlobal().attach(app);
        Router.getGlobal().install(new ModuleHistory());
        Robolectric.setupContentProvider(ColumnMainProcessProvider.class, app.getPackageName() + ".column.provider");
        // the history database outlives a test: start and end with an empty history
        PlayerDbHistoryStorage history = new PlayerDbHistoryStorage(app);
        history.clearAll();

        Bundle extras = new Bundle();
        extras.putLong("id", 77L);
        extras.putString("title", "An article");
        extras.putStringArrayList("covers", new ArrayList<>(Arrays.asList("cover.png")));
        extras.putString("name", "author");
        extras.putLong("mid", 9L);
        extras.putLong("view_at", 1700000000L);
        app.getContentResolver().call(ColumnMainProcessProvider.getProviderUri(app), "method_save_history", "", extras);

        try {
            // the history is written on a background task
            List<HistoryItem> items = history.getHistory(1, 20).list;
            for (int i = 0; i < 50 && items.isEmpty(); i++) {
                Thread.sleep(100);
                items = history.getHistory(1, 20).list;
            }
            assertEquals(1, items.size());
            assertEquals("An article", items.get(0).title);
            assertEquals(77L, items.get(0).column.columnId);
        } finally {
            history.clearAll();
        }
    }
}
