package app.player;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.bilibili.base.BiliContext;

/**
 * The badge of the mall's tab on the home page (the tab of "action://mall/home"). A badge set in
 * one of the app's processes is sent to the others, so that the main process, once it listens,
 * shows it on the tab.
 */
public final class HomeTabBadgeManager {
    private static final String TAB_URI = "action://mall/home";
    private static final String ACTION_BADGE = ".mall.HOME_TAB_BADGE";

    private static final HomeTabBadgeManager INSTANCE = new HomeTabBadgeManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BadgeInfo badge = BadgeInfo.EMPTY;
    private BroadcastReceiver ipcReceiver;

    public static HomeTabBadgeManager getInstance() {
        return INSTANCE;
    }

    /** Shows the badge again on the tab. */
    public void refreshBadge() {
        dispatch(badge);
    }

    public void setBadge(BadgeInfo badge) {
        this.badge = badge == null ? BadgeInfo.EMPTY : badge;
        dispatch(this.badge);
        Application app = BiliContext.getApplication();
        if (app != null) {
            app.sendBroadcast(new Intent(app.getPackageName() + ACTION_BADGE).setPackage(app.getPackageName())
                    .putExtra("pid", Process.myPid()).putExtra("type", this.badge.type)
                    .putExtra("number", this.badge.number));
        }
    }

    /** Listens for the badges that the app's other processes set. */
    public synchronized void registerIpcListener() {
        Application app = BiliContext.getApplication();
        if (app == null || ipcReceiver != null) {
            return;
        }
        ipcReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra("pid", 0) == Process.myPid()) {
                    return;
                }
                badge = BadgeInfo.create(intent.getIntExtra("number", 0), intent.getIntExtra("type", BadgeInfo.TYPE_NONE));
                dispatch(badge);
            }
        };
        app.registerReceiver(ipcReceiver, new IntentFilter(app.getPackageName() + ACTION_BADGE));
    }

    private void dispatch(final BadgeInfo badge) {
        mainHandler.post(() -> UriDispatcher.getInstance().dispatch(TAB_URI, badge));
    }
}
