package app.player;

import android.content.Context;
import android.text.TextUtils;
import android.view.MenuItem;

import com.bilibili.lib.homepage.startdust.menu.DynamicMenuItem;
import com.bilibili.lib.router.Router;

/**
 * An item of the mall home's top menu: a menu item whose badge comes from the provider that the
 * router gives for its link (DynamicMenuItem); a click opens its link (the mall page in extra).
 */
public class MallDynamicMenuItem extends DynamicMenuItem {

    private final Context context;
    private final String extra;

    /** position: the item's place in the menu's list; type: 1 for the AR scan entry. */
    public MallDynamicMenuItem(Context context, Config2 config, int position, int type, String extra) {
        super(context, config);
        this.context = context;
        this.extra = extra;
    }

    public boolean hasMenuProvider() {
        return hasBadgeProvider();
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        boolean selected = super.onMenuItemSelected(item);
        if (selected) {
            String url = TextUtils.isEmpty(extra) ? config.badgeId : extra;
            if (!TextUtils.isEmpty(url)) {
                Router.getGlobal().withContext(context).open(url);
            }
        }
        return selected;
    }

    @Override
    protected String getLogTag() {
        return "MallDynamicMenuItem";
    }
}
