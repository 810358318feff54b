/*
 * Sends a playback-position report to the history service asynchronously. It returns without
 * sending when offline, when cid is negative, or when the account has no access key. Outcomes only
 * reach the debug log; the caller gets nothing back, and each report builds a new service proxy
 * through ServiceFactory.
 */
package tv.danmaku.biliplayer.features.breakpoint;

import android.content.Context;
import android.text.TextUtils;

import app.player.ApiCall;
import app.player.NetworkMonitor;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.okretro.ServiceFactory;

import tv.danmaku.android.log.BLog;

public class HistoryReporter {

    public void reportPlayPosition(Context context,
                                   final long cid,
                                   long aid,
                                   long sid,
                                   long epid,
                                   int type,
                                   int subType,
                                   final long progress,
                                   long realtime) {
        // Every guard returns without logging, so a skipped report leaves no trace.
        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
            return;
        }

        // Only negative cids are rejected; zero still passes.
        if (cid < 0) {
            return;
        }

        // An empty or null access key skips the report entirely.
        String accessKey = BiliAccount.getInstance(context).getAccessKey();
        if (TextUtils.isEmpty(accessKey)) {
            return;
        }

        HistoryReportService service = getHistoryService();
        // Negative sub types are clamped before sending, for example subType -1 is sent as 0. All
        // other arguments pass through unchanged.
        ApiCall<GeneralResponse<Void>> rsp = service.reportProgress(accessKey,
                cid,
                aid,
                sid,
                epid,
                progress,
                type,
                subType < 0 ? 0 : subType,
                realtime);
        rsp.enqueue(new OkRetroGeneralCallback<GeneralResponse<Void>>() {

            @Override
            public void onError(Throwable throwable) {
                BLog.dfmt("PlayerHistoryReporter", "report play position failed: %s", throwable.getMessage());
            }

            @Override
            public void onSuccess(GeneralResponse<Void> voidGeneralResponse) {
                // The log shows subType as passed in, not the clamped value that was sent.
                BLog.dfmt("PlayerHistoryReporter", "report play position: %d, %d, %d, %d, %d,%d", cid, aid, progress, type, subType, realtime);
            }
        });

    }

    private HistoryReportService getHistoryService() {
        return ServiceFactory.create(HistoryReportService.class);
    }

}
