/*
 * Callbacks that PlaySetAdapter implements for its rows. Play-set rows report clicks with their
 * list position, and the load-more holder passes itself so its state can be updated.
 */
package app.player;

import android.content.Context;

import com.bilibili.playset.api.PlaySet;
import com.bilibili.playset.api.PlaySetGroup;

public interface PlaySetActionListener {
    void onPlaySetClick(Context context, PlaySet playSet, int listPosition);

    void onLoadMoreClick(PlaySetGroup playSetGroup, PlaySetLoadMoreHolder playSetLoadMoreHolder);
}
