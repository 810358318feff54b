/*
 * Keeps up to 15 recent search strings, newest first, in memory and in a preferences file under
 * keys search_history_0 to search_history_14. getInstance builds a new object with an empty list
 * on every call, so load must run before reading. Changes are written back only when save is
 * called.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bilibili.xpref.XprefManager;

import java.util.LinkedList;

public class SearchHistory2 {
    private static final int MAX_SAVED_COUNT = 15;
    private SharedPreferences preferences;
    private LinkedList<String> history;

    private SearchHistory2(Context c) {
        history = new LinkedList<>();
        preferences = XprefManager.getSharedPreferences(c, "bili_upper_search_history_pref");
    }

    public static SearchHistory2 getInstance(Context context) {
        return new SearchHistory2(context);
    }

    public void load() {
        // Stops at the first empty slot and appends to whatever the list already holds.
        for (int i = 0; i < MAX_SAVED_COUNT; i++) {
            String key = "search_history_" + i;
            String str = preferences.getString(key, null);
            if (TextUtils.isEmpty(str)) {
                break;
            }
            history.addLast(str);
        }
    }

    public void save() {
        SharedPreferences.Editor editor = preferences.edit();
        for (int i = 0; i < MAX_SAVED_COUNT; i++) {
            // Unused slots are written as "", which erases older entries and marks where load
            // stops.
            String str = i < history.size() ? history.get(i) : "";
            String key = "search_history_" + i;
            editor.putString(key, str);
        }
        editor.apply();
    }

    public void add(String input) {
        if (StringUtils2.isBlank(input)) {
            return;
        }

        // When the list is full, the oldest entry is dropped before insertion, even if the new
        // input duplicates an entry that would be removed below.
        if (history.size() >= MAX_SAVED_COUNT) {
            history.removeLast();
        }
        history.addFirst(input);

        // Removes later copies of the input so it appears once, at the front: ["b","a"] plus "a"
        // becomes ["a","b","a"], then ["a","b"].
        for (int i = 1; i < history.size(); ) {
            if (input.equals(history.get(i))) {
                history.remove(i);
            } else {
                ++i;
            }
        }
    }

    public void clear() {
        history.clear();
    }

    /**
     * Returns the live list, not a copy.
     */
    public LinkedList<String> getHistory() {
        return history;
    }
}
