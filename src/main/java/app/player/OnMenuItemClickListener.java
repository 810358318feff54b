/*
 * Receives the MenuItem2 chosen in a menu; ShareMenuBuilder hands it to the panel.
 */
package app.player;

import com.bilibili.app.comm.supermenu.core.MenuItem2;

public interface OnMenuItemClickListener {
    boolean onMenuItemClick(MenuItem2 menuItem);
}
