/*
 * Span sizes for a six-column home grid. Compact menu, compact album, user and placeholder items
 * fill 2 columns, which is three per row. Compact videos fill 3 columns, which is two per row.
 * Every other item type takes the whole row.
 */
package app.player;

import android.support.v7.widget.GridLayoutManager;

import com.bilibili.music.app.domain.home.v2.AlbumMenuItem;
import com.bilibili.music.app.domain.home.v2.MenuItem2;
import com.bilibili.music.app.domain.home.v2.PlaceholderItem;
import com.bilibili.music.app.domain.home.v2.UserItem;
import com.bilibili.music.app.domain.home.v2.VideoItem2;

public class HomeSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private HomeAdapter adapter;

    public HomeSpanSizeLookup(HomeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getSpanSize(int i) {
        // The lookup trusts that the position is a valid index into the adapter's current item
        // list.
        Object item = adapter.getItems().get(i);
        if (item instanceof MenuItem2.CompactMenuItem ||
                item instanceof AlbumMenuItem.CompactAlbumMenuItem ||
                item instanceof UserItem ||
                item instanceof PlaceholderItem) {
            return 2;
        } else if (item instanceof VideoItem2.CompactVideoItem) {
            return 3;
        } else {
            return 6;
        }
    }

    /**
     * Must match the span count given to the GridLayoutManager, or the sizes above stop tiling
     * rows.
     */
    public int getSpanCount() {
        return 6;
    }
}
