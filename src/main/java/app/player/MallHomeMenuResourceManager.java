package app.player;

import android.text.TextUtils;

import com.mall.domain.home2.bean.HomeEntryListBean;
import com.mall.domain.home2.bean.HomeLinkItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The mall home's top menu: the entries of the last home data (HomeDataRepository hands them on),
 * as the menu's links. The menu asks once whether they changed since it last read them.
 */
public class MallHomeMenuResourceManager {

    private static final MallHomeMenuResourceManager INSTANCE = new MallHomeMenuResourceManager();

    private List<HomeLinkItem> entries = new ArrayList<>();
    private List<HomeLinkItem> lastRead;

    public static MallHomeMenuResourceManager getInstance() {
        return INSTANCE;
    }

    /** The entries of the home data; an entry without a link is left out. */
    public synchronized void setHomeEntryList(List<HomeEntryListBean> entryList) {
        List<HomeLinkItem> items = new ArrayList<>();
        if (entryList != null) {
            for (HomeEntryListBean entry : entryList) {
                if (entry == null || TextUtils.isEmpty(entry.jumpUrl)) {
                    continue;
                }
                HomeLinkItem item = new HomeLinkItem(entry.title, null, entry.jumpUrl, 0);
                item.iconUrl = entry.imgUrl;
                item.extra = entry.jumpUrl;
                items.add(item);
            }
        }
        entries = items;
    }

    /** A new list of the top menu's links, which the caller may add to. */
    public synchronized List<HomeLinkItem> getHomeTopMenus() {
        lastRead = entries;
        return new ArrayList<>(entries);
    }

    /** Whether the links differ from those the menu read last. */
    public synchronized boolean isTopMenuChanged() {
        return lastRead != null && !lastRead.equals(entries);
    }
}
