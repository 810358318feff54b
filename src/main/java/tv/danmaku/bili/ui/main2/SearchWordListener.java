/*
 * Receives the default search word from HomeFragment; null means show none.
 */
package tv.danmaku.bili.ui.main2;

import android.support.annotation.Nullable;

import tv.danmaku.bili.ui.main2.api.SearchDefaultWord;

public interface SearchWordListener {
    void showSearchWord(@Nullable SearchDefaultWord word);
}
