package app.player;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.base.BiliContext;
import com.bilibili.bplus.following.publish.model.SearchHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The following search's past queries, newest first, kept in the app's preferences. The list that
 * getHistories returns is the one that save() writes, so its callers edit it in place.
 */
public class SearchHistoryManager {
    private static final String PREFS = "following_search_history";
    private static final String KEY = "histories";
    private static SearchHistoryManager instance;

    private List<SearchHistory> histories;

    public static synchronized SearchHistoryManager getInstance() {
        if (instance == null) {
            instance = new SearchHistoryManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return BiliContext.application().getSharedPreferences(PREFS, 0);
    }

    public synchronized List<SearchHistory> getHistories() {
        if (histories == null) {
            String json = prefs().getString(KEY, null);
            histories = TextUtils.isEmpty(json) ? new ArrayList<>() : new ArrayList<>(JSON.parseArray(json, SearchHistory.class));
            Collections.sort(histories);
        }
        return histories;
    }

    /** Puts a query first, dropping an earlier entry of the same word. */
    public synchronized void add(String word) {
        if (TextUtils.isEmpty(word)) return;
        List<SearchHistory> list = getHistories();
        for (Iterator<SearchHistory> it = list.iterator(); it.hasNext(); ) {
            if (word.equals(it.next().mWord)) it.remove();
        }
        list.add(0, new SearchHistory(word));
        save();
    }

    public synchronized void save() {
        prefs().edit().putString(KEY, JSON.toJSONString(getHistories())).apply();
    }

    public synchronized void clear() {
        getHistories().clear();
        save();
    }
}
