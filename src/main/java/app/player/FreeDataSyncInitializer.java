package app.player;

import android.app.Application;

import com.bilibili.base.BiliContext;

import bolts.Task;
import tv.danmaku.bili.ui.freedata.telecom.TelecomSyncHelper;
import tv.danmaku.bili.ui.freedata.unicom.UnicomSyncHelper;

/**
 * 触发联通和电信免流的同步
 */
public class FreeDataSyncInitializer {

    /**
     * Both checks run inside the one lambda passed to Task.callInBackground, Unicom first, and both
     * use the application context.
     */
    public static void initFreeDataSync() {
        Task.callInBackground(() -> {
            Application application = BiliContext.getApplication();
            UnicomSyncHelper.startupCheck(application);
            TelecomSyncHelper.startupCheck(application);
            return null;
        });
    }
}
