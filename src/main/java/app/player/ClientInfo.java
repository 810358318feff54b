/*
 * Takes a snapshot of the account mid, app version, network type and SIM operator when it is
 * constructed. It renders them either as a query-style string through toString or as a
 * pipe-separated summary through buildSummary.
 */
package app.player;

import android.app.Application;

import com.bilibili.base.AppHolder;
import com.bilibili.lib.account.BiliAccount;

/** 本类用于生成客户端信息摘要 */
class ClientInfo {
    private String mid;
    private String version;
    private int net;
    private String oid;

    public ClientInfo() {
        Application context = AppHolder.getApplication();
        //Dict: mid - 用户 id
        long mid = BiliAccount.getInstance(context).getMid();
        // A mid of zero or below is written as an empty field instead of the number.
        if (mid > 0) {
            this.mid = String.valueOf(mid);
        } else {
            this.mid = "";
        }
        //Dict: ver - 版本号
        this.version = AppInfoUtils.getVersionName(context);
        //Dict: net - 网络类型
        this.net = NetworkMonitor.getInstance().getNetworkType();

        //Dict: oid - 无线运营商类型
        try {
            this.oid = AppInfoUtils.getSimOperator(context);
        } catch (IllegalStateException e) {
            ErrorReporter2.report(e);
            this.oid = "";
        }
    }

    @Override
    public String toString() {
        return "mid=" + mid + "&ver=" + version + "&net=" + net + "&oid=" + oid;
    }

    /**
     * A new ClientInfo is built on each call, so values are current. For example, mid 12345, net 1
     * and no SIM give "12345|version|1|".
     */
    public static String buildSummary() {
        ClientInfo info = new ClientInfo();
        StringBuilder builder = new StringBuilder();
        builder.append(info.mid);
        builder.append("|");
        builder.append(info.version);
        builder.append("|");
        builder.append("" + info.net);
        builder.append("|");
        builder.append(info.oid);
        return builder.toString();
    }
}
