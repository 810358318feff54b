/*
 * Stores a search word with its creation time, sorts entries newest first and shows the word as a
 * tag label.
 */
package com.bilibili.bplus.following.publish.model;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import tv.danmaku.bili.widget.SearchPreTagLayout;

@Keep
public class SearchHistory implements Comparable<SearchHistory>, SearchPreTagLayout.Tag {
    public String mWord;
    public long mTimeStamp;

    public SearchHistory() {

    }

    public SearchHistory(String words) {
        mWord = words;
        mTimeStamp = System.currentTimeMillis();
    }

    @Override
    public int compareTo(@NonNull SearchHistory another) {
        // Compares the stamps rather than subtracting them, so long values cannot overflow; a
        // stamp of 200 sorts before 100, giving newest first.
        if (mTimeStamp > another.mTimeStamp) {
            return -1;
        }

        if (mTimeStamp < another.mTimeStamp) {
            return 1;
        }

        return 0;
    }

    @Override
    public String getTagName() {
        return mWord;
    }

}
