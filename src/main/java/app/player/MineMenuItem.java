/*
 * Drawer page item built from a menu group item; its page fragment is always MineFragment2.
 */
package app.player;

import android.support.annotation.NonNull;

import tv.danmaku.bili.ui.main2.MineFragment2;
import tv.danmaku.bili.ui.main2.api.MenuGroup;

public class MineMenuItem extends DrawerPageItem {

    public MineMenuItem(MenuGroup.Item item) {
        super(item);
    }

    @NonNull
    @Override
    public Class<? extends BusinessPage> getFragmentClass() {
        return MineFragment2.class;
    }
}
