/*
 * Reports each share-menu click for one aid by posting the click event through ShareEventApi
 * without waiting for the reply.
 */
package app.player;

import com.bilibili.app.comm.supermenu.core.MenuItem2;
import com.bilibili.okretro.ServiceFactory;

import org.jetbrains.annotations.Nullable;

public class ShareClickListener implements OnMenuItemClickListener {

    private long aid;
    @Nullable
    private String from;

    public ShareClickListener(long aid, @Nullable String from) {
        this.aid = aid;
        this.from = from;
    }

    @Override
    public boolean onMenuItemClick(MenuItem2 item) {
        // Each click gets a new trace id: the MD5 of the BuvidProvider value joined with the
        // current milliseconds, so clicks in different milliseconds get different ids.
        String tid = HashUtils.md5(BuvidProvider.getInstance().resolveBuvid() + System.currentTimeMillis());
        String id = item.getId();
        // The item id is converted with ShareChannels before sending, and false is always returned
        // whatever the request does.
        ServiceFactory.create(ShareEventApi.class).postShareClickEvent(MainRouteLauncher.getAccessKey(), aid, tid, from, ShareChannels.channelName(id)).enqueue();
        return false;
    }
}
