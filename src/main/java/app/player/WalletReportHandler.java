/*
 * A router action that reads a report type, a retry count and a result from the request extras,
 * and maps the type to a wallet-recharge event key. act delegates to report, whose return value is
 * always null.
 */
package app.player;

import android.text.TextUtils;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class WalletReportHandler implements Action {

    public WalletReportHandler() {
    }

    @Override
    public Object act(final RouteRequest2 request) {
        return report(request);
    }

    public Void report(final RouteRequest2 request) {
        if (request.context != null) {
            // An absent type falls back to -1, which has no key. Absent counts and results fall
            // back to the empty string, which fails the emptiness checks below.
            int reportType = request.extras.getInt("report.type", -1);
            String reportTimes = request.extras.getString("report.retry.times", "");
            String reportResult = request.extras.getString("report.event.result", "");

            String eventKey = eventKey(reportType);
            if (!TextUtils.isEmpty(eventKey) && !TextUtils.isEmpty(reportTimes) && !TextUtils.isEmpty(reportResult)) {
                // the event is complete, but no report is sent
            }
        }
        return null;
    }

    /**
     * Only types 257 to 260 produce a key. Every other value, the default -1 included, gives null,
     * which TextUtils.isEmpty treats as empty.
     */
    private String eventKey(int reportType) {
        String eventKey = null;
        switch (reportType) {
            case 260:
                eventKey = "wallet_recharge_checkOrder_times";
                break;
            case 259:
                eventKey = "wallet_recharge_tryToPay_times";
                break;
            case 258:
                eventKey = "wallet_recharge_payOrder_times";
                break;
            case 257:
                eventKey = "wallet_recharge_businessOrder_times";
                break;
            default:
                break;
        }
        return eventKey;
    }
}
