/*
 * Callback for a chosen search result, given with its adapter position.
 */
package app.player;

import com.bilibili.search.api.BaseSearchItem;

public interface SearchItemListener {

    void onItemSelected(int adapterPosition, BaseSearchItem item);

}
