package com.bilibili.adcommon.apkdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.apkdownload.panel.ADPanelService;
import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.lib.router.Router;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.player.AdViewItem;
import app.player.DownloadNotifier2;
import app.player.InstallActionReceiver;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * The ad download's pages: a stopped download's notification opens its question page, whose dialog
 * offers to continue and whose delete stops the download; a finished download's install broadcast
 * starts the download panel service, which shows its panel over the ad that is on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AdDownloadPagesTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    private static ADDownloadInfo download(int status) {
        ADDownloadInfo info = new ADDownloadInfo();
        info.name = "Star Farm";
        info.pkgName = "com.example.starfarm";
        info.url = "https://ads.example/starfarm.apk";
        info.status = status;
        return info;
    }

    @Test
    public void aStoppedDownloadsNotificationOffersToContinueOrDelete() throws Exception {
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Intent question = DownloadNotifier2.getInstance().getQusIntent(download(6), app);
        AdNotificationQusActivity page = Robolectric.buildActivity(AdNotificationQusActivity.class, question).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(page.getString(R.string.ad_notification_dialog_start),
                ((TextView) dialog.findViewById(R.id.tv_start)).getText().toString());

        dialog.findViewById(R.id.ll_delete).performClick();
        assertEquals(page.getString(R.string.ad_cancel_download), ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aFinishedDownloadShowsTheInstallPanelOverTheAdOnScreen() throws Exception {
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        ServiceController<ADDownloadService> downloads = Robolectric.buildService(ADDownloadService.class).create();
        FragmentActivity feed = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CoordinatorLayout container = new CoordinatorLayout(feed);
        feed.setContentView(container);
        // an ad card of the feed on screen, as the feed tells the ad module of it
        AdViewItem card = new AdViewItem() {
            @Override public boolean isShown() { return true; }
            @Override public ViewGroup getContainer() { return container; }
            @Override public String getKey() { return "FEED"; }
            @Override public int getPaddingRes() { return 0; }
        };
        AdViewItem.AdViewItemListener listener = (AdViewItem.AdViewItemListener) Router.getGlobal()
                .withContext(feed).open("action://ad/bind-download");
        listener.onItemAttached(card);
        try {
            app.sendBroadcast(new Intent(InstallActionReceiver.ACTION_INSTALL).putExtra("parcel_ad_download_info", download(7)));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // among the services that the app starts (its reports' too), the panel's
            Intent panel = shadowOf(app).getNextStartedService();
            while (panel != null && !ADPanelService.class.getName().equals(panel.getComponent().getClassName())) {
                panel = shadowOf(app).getNextStartedService();
            }
            assertEquals("ad_panel_action_add", panel.getAction());
            ServiceController<ADPanelService> service = Robolectric.buildService(ADPanelService.class, panel).create().startCommand(0, 1);
            BangumiTestSupport.waitFor(() -> AppStart.texts(container, new ArrayList<>()).contains("《Star Farm》 下载完成"));
            service.destroy();
        } finally {
            listener.onItemDetached(card);
            downloads.destroy();
        }
    }
}
