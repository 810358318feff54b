/*
 * Holds one section of history rows: a header title at local position 0, followed by the items,
 * with positions converted through toLocalPosition. An empty section reports a count of 0, so its
 * header is not shown either.
 */
package app.player;

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class HistorySectionAdapter extends StableIdSection {
    List<NorraRiaHistoryItem> items = new ArrayList<>();
    String headerTitle;
    public HistorySectionAdapter(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public void clearItems() {
        items.clear();
    }

    public void addItems(List<NorraRiaHistoryItem> items) {
        this.items.addAll(items);
    }

    @Override
    public Object getItem2(int position) {
        int sectionPosition = toLocalPosition(position);
        if (sectionPosition == 0) {
            return headerTitle;
        } else {
            if ((sectionPosition - 1) < items.size()) {
                return items.get(sectionPosition - 1);
            }
        }
        return null;
    }

    @Override
    public int getCount5() {
        // Three items give a count of 4: the header plus rows at local positions 1 to 3.
        return items.isEmpty() ? 0 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getFirstPosition()) {
            return 0;
        }
        Object item = getItem2(position);
        if (item != null && item instanceof NorraRiaHistoryItem) {
            return 1;
        }
        // -1 for a position past the stored items.
        return -1;
    }
}
