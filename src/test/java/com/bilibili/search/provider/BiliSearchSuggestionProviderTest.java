package com.bilibili.search.provider;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The search box's recent queries: saved through the provider that the manifest names, read back newest first. */
@RunWith(RobolectricTestRunner.class)
public class BiliSearchSuggestionProviderTest {

    @Test
    public void savedQueriesComeBackNewestFirstAndClear() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context,
                BiliSearchSuggestionProvider.AUTHORITY, BiliSearchSuggestionProvider.DATABASE_MODE_QUERIES);
        save(context, suggestions, "first");
        save(context, suggestions, "second");
        save(context, suggestions, "first");
        assertEquals(listOf("first", "second"), queries(context));

        suggestions.clearHistory();
        assertEquals(new ArrayList<String>(), queries(context));
    }

    /** Saves on the framework's writer thread, then waits until the query reads back first. */
    private static void save(Context context, SearchRecentSuggestions suggestions, String query) throws InterruptedException {
        // each query saved a second later (the framework dates them by the clock, which the test holds still)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        suggestions.saveRecentQuery(query, null);
        for (int i = 0; i < 200; i++) {
            List<String> now = queries(context);
            if (!now.isEmpty() && now.get(0).equals(query)) {
                return;
            }
            Thread.sleep(10);
        }
    }

    private static List<String> queries(Context context) {
        Uri uri = Uri.parse("content://" + BiliSearchSuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        List<String> out = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, new String[]{""}, null)) {
            int column = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY);
            while (cursor.moveToNext()) {
                out.add(cursor.getString(column));
            }
        }
        return out;
    }

    private static List<String> listOf(String... values) {
        List<String> out = new ArrayList<>();
        for (String value : values) {
            out.add(value);
        }
        return out;
    }
}
