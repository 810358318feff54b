package tv.danmaku.bili.utils;

import android.app.Application;
import android.support.annotation.NonNull;

import com.bilibili.lib.hotfix.HotfixBiliApplicationLike;
import com.bilibili.lib.hotfix.downloader.HotfixDownloader;
import com.bilibili.lib.hotfix.service.HotfixResultService;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.TinkerLog;

import app.player.HotfixPatchListener;
import app.player.HotfixPatchReporter;
import app.player.TinkerLogBridge;

/**
 * Hotfix (Tinker) setup: its log goes to BLog, and the patch SDK is installed with the app's
 * patch listener, reporter and result service when the app runs inside the hotfix shell
 * (HotfixBiliApplication); then the patch server is asked for a new patch.
 */
public final class HotfixHelper {

    private HotfixHelper() {
    }

    public static void initHotfixCallbacks() {
        TinkerLog.setTinkerLogImp(new TinkerLogBridge());
    }

    public static void initHotfixSdk(@NonNull Application app) {
        HotfixBiliApplicationLike like = HotfixBiliApplicationLike.getApplicationLike();
        if (like == null) {
            return;
        }
        TinkerInstaller.install(like,
                new DefaultLoadReporter(app),
                new HotfixPatchReporter(app),
                new HotfixPatchListener(app),
                HotfixResultService.class,
                new UpgradePatch());
        HotfixDownloader.getInstance().checkUpdate();
    }
}
