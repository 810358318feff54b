package com.bilibili.lib.router;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.os.Environment;

import com.bilibili.app.history.model.HistoryItem;
import com.bilibili.app.history.storage.PlayerDbHistoryStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModuleHistoryTest {

    /** A column page's history entry, sent through the router, is read back in the history list. */
    @Test
    public void saveColumnRouteStoresTheHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The history database refuses writes on a full disk: this phone has room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
        Router router = Router.getInstance("history-test");
        router.attach(app);
        router.install(new ModuleHistory());

        Bundle extras = new Bundle();
        extras.putLong("id", 2024L);
        extras.putString("title", "A column");
        extras.putStringArrayList("covers", new ArrayList<>(Arrays.asList("cover.png")));
        extras.putString("name", "author");
        extras.putLong("view_at", 1700000000L);
        router.withContext(app).withExtras(extras).open("action://main/history/save/column");
        // The manager stores on a background task: wait for it.
        List<HistoryItem> items = new PlayerDbHistoryStorage(app).getHistory(1, 20).list;
        for (int i = 0; i < 50 && items.isEmpty(); i++) {
            Thread.sleep(100);
            items = new PlayerDbHistoryStorage(app).getHistory(1, 20).list;
        }
        assertEquals(1, items.size());
        assertEquals("A column", items.get(0).title);
        assertEquals(2024L, items.get(0).column.columnId);
    }
}
