/*
 * Holds search history as timestamped entries, newest first and capped at ten. The other classes
 * in this package save and load it as a whole through PreferenceStore under "search_history".
 * Adding a tag that is already present removes its old entry first, so the tag moves to the front.
 */
package com.bilibili.music.app.ui.search.hotranking;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MusicSearchTagBean implements Serializable{
    private static final int MAX_COUNT = 10;
    private List<Bean> history = new ArrayList<>();
    private List<String> sortTags;
    private SortComparator mComparator;

    public void addHistoryTag(String tagName) {
        // Removes an earlier entry with the same name, so searching a term again refreshes its
        // time instead of adding a duplicate.
        deleteHistoryTag(tagName);
        Bean Bean = new Bean(System.currentTimeMillis(), tagName);
        history.add(Bean);
        if (mComparator == null) {
             mComparator = new SortComparator();
        }
        Collections.sort(history, mComparator);
        // After one add, at most one entry is over the limit, so removing the last (oldest) entry
        // keeps the list at ten. Example: with ten stored, a new word gives eleven, the list is
        // sorted newest first, and the oldest entry is removed.
        if (history.size() > MAX_COUNT) {
            history.remove(history.size()-1);
        }
    }

    public void deleteHistoryTag(String tagName) {
        if (!TextUtils.isEmpty(tagName) && history.size() > 0) {
            List<Bean> tempList = new ArrayList<Bean>();
            tempList.addAll(history);
            for (int i = 0; i < tempList.size(); i++) {
                if (tempList.get(i).tagName.equals(tagName)) {
                    history.remove(i);
                }
            }
        }
    }

    /**
     * Refills and returns the same internal list on every call, so a returned list is overwritten
     * by the next call. An empty history returns null, not an empty list.
     */
    public List<String> getSortTags() {
        if (sortTags == null) {
            sortTags = new ArrayList<>();
        }
        sortTags.clear();
        if (history.size() <= 0) {
            return null;
        }
        for (Bean Bean : history) {
            sortTags.add(Bean.tagName);
        }
        return sortTags;
    }

    /**
     * Puts newer times first: a larger time in o1 returns -1.
     */
    static class SortComparator implements Serializable, Comparator<Bean> {
        @Override
        public int compare(Bean o1, Bean o2) {
            if(o1.time - o2.time > 0)
                return -1;
            return 1;
        }
    }

    public static class Bean implements Serializable{
        private long time;
        private String tagName;

        public Bean(long createdTime, String tagName) {
            this.time = createdTime;
            this.tagName = tagName;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getTagName() {
            return tagName;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }
    }
}
