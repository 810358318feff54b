package com.bilibili.bangumi.service.videodownload.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import app.player.NetworkMonitor;

import com.bilibili.bangumi.ui.page.detail.download.NetworkWarningDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import tv.danmaku.bili.R;

/**
 * The download network warning: on mobile data a download first asks, and the answer reaches the
 * caller; a Wi-Fi the user trusted asks again only after a day.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadNetworkHelperTest {

    @Test
    public void mobileDataAsksBeforeTheDownloadAndPassesTheConfirmOn() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // the type name a device reports, which the helper reads to tell Wi-Fi apart
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf(cm).setActiveNetworkInfo(mobile);
        NetworkMonitor.getInstance().init(app);
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FragmentManager fm = activity.getSupportFragmentManager();
        int[] confirmed = {0};
        NetworkWarningDialog.NetworkWarningListener listener = new NetworkWarningDialog.NetworkWarningListener() {
            @Override
            public void onConfirm(int netType) {
                confirmed[0] = netType;
            }

            @Override
            public void onCancel(int netType) {
            }
        };

        assertTrue(VideoDownloadNetworkHelper.showNetworkWarning(activity, fm, false, listener));
        shadowOf(Looper.getMainLooper()).idle();
        NetworkWarningDialog dialog = (NetworkWarningDialog) fm.findFragmentByTag(NetworkWarningDialog.TAG);
        assertEquals(app.getString(R.string.network_warning_title_mobile_data),
                ((TextView) dialog.getView().findViewById(R.id.title)).getText().toString());
        assertEquals(app.getString(R.string.network_warning_data_content_unicom),
                ((TextView) dialog.getView().findViewById(R.id.content)).getText().toString());

        dialog.getView().findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, confirmed[0]);
        assertEquals(null, fm.findFragmentByTag(NetworkWarningDialog.TAG));
    }

    @Test
    public void aTrustedWifiIsRememberedForADayAndOnlyTheLastFive() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(VideoDownloadNetworkHelper.hasSavedNetwork(app, "home"));
        VideoDownloadNetworkHelper.saveSafeWifiNetwork(app, "home");
        assertTrue(VideoDownloadNetworkHelper.hasSavedNetwork(app, "home"));
        for (int i = 0; i < 5; i++) {
            VideoDownloadNetworkHelper.saveSafeWifiNetwork(app, "cafe" + i);
        }
        assertFalse(VideoDownloadNetworkHelper.hasSavedNetwork(app, "home"));
        assertTrue(VideoDownloadNetworkHelper.hasSavedNetwork(app, "cafe0"));
        // a network without a name never asks
        assertTrue(VideoDownloadNetworkHelper.hasSavedNetwork(app, ""));
    }
}
