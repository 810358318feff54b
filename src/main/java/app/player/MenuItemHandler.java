/*
 * Receives a Context on attach, and with each MenuItem at creation, click and long click.
 */
package app.player;

import android.content.Context;
import android.view.MenuItem;

public interface MenuItemHandler {
    void onAttach(Context context);

    void onItemCreated(Context context, MenuItem item);

    void onItemClick(Context context, MenuItem item);

    void onItemLongClick(Context context, MenuItem item);
}
