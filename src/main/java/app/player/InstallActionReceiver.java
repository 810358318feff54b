/*
 * Tracks, from paired broadcasts, whether a native install page or a web install page is open, and
 * on an install broadcast routes the download info to the injected PendingTaskStore for automatic
 * install or to ADPanelService. The two boolean flags are the only state kept between broadcasts,
 * so a page-in broadcast must arrive before the install broadcast for an automatic path to be
 * taken. createIntentFilter registers every action onReceive checks.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.apkdownload.panel.ADPanelService;

public class InstallActionReceiver extends BroadcastReceiver {
    /**
     * Each action string is the DeviceInfo2.getMobiApp() value with a fixed suffix, computed once
     * at class load.
     */
    public static final String ACTION_INSTALL = DeviceInfo2.getMobiApp() + "bili_ad_action_install";
    public static final String ACTION_INSTALL_PAGE_IN = DeviceInfo2.getMobiApp() + "bili_ad_action_install_page_in";
    public static final String ACTION_INSTALL_PAGE_OUT = DeviceInfo2.getMobiApp() + "bili_ad_action_install_page_out";
    public static final String ACTION_INSTALL_WEB_PAGE_IN = DeviceInfo2.getMobiApp() + "bili_ad_action_install_web_page_in";
    public static final String ACTION_INSTALL_WEB_PAGE_OUT = DeviceInfo2.getMobiApp() + "bili_ad_action_install_web_page_out";

    private boolean inPage = false;
    private boolean inWebPage = false;

    private PendingTaskStore installCallback;

    public InstallActionReceiver(PendingTaskStore callback) {
        installCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_INSTALL_PAGE_IN.equals(action)) {
            inPage = true;
        } else if (ACTION_INSTALL_PAGE_OUT.equals(action)) {
            inPage = false;
        } else if (ACTION_INSTALL_WEB_PAGE_IN.equals(action)) {
            inWebPage = true;
        } else if (ACTION_INSTALL_WEB_PAGE_OUT.equals(action)) {
            inWebPage = false;
        } else if (ACTION_INSTALL.equals(action)) {
            // The native page is checked first. For example, after PAGE_IN then INSTALL with the
            // native switch off, the web check runs next. If that also fails, the panel opens only
            // when its switch is on; otherwise the broadcast is dropped.
            if (inPage && AdSwitches.isNaAutoInstallEnabled()) {
                dispatchInstall(context, intent);
            } else if (inWebPage && AdSwitches.isWebAutoInstallEnabled()) {
                dispatchInstall(context, intent);
            } else if (AdSwitches.isDownloadPanelEnabled()) {
                ADDownloadInfo downloadInfo = intent.getParcelableExtra("parcel_ad_download_info");
                ADPanelService.startAdd(context, downloadInfo);
            }
        }
    }

    /**
     * Does nothing when the constructor got no store, and the extra is passed on even if it is
     * absent.
     */
    private void dispatchInstall(Context context, Intent intent) {
        ADDownloadInfo downloadInfo = intent.getParcelableExtra("parcel_ad_download_info");
        if (installCallback != null) {
            installCallback.add(context, downloadInfo);
        }
    }

    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_INSTALL);
        filter.addAction(ACTION_INSTALL_PAGE_IN);
        filter.addAction(ACTION_INSTALL_PAGE_OUT);
        filter.addAction(ACTION_INSTALL_WEB_PAGE_IN);
        filter.addAction(ACTION_INSTALL_WEB_PAGE_OUT);
        // 999 sits just below the framework's SYSTEM_HIGH_PRIORITY of 1000, so in an ordered
        // broadcast this receiver runs ahead of lower-priority ones.
        filter.setPriority(999);
        return filter;
    }
}
