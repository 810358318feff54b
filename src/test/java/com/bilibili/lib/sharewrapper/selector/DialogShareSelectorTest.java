package com.bilibili.lib.sharewrapper.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.R;

@RunWith(RobolectricTestRunner.class)
public class DialogShareSelectorTest {

    private static AppCompatActivity activity() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        activity.setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        return activity;
    }

    @Test
    public void theGridListsThePlatformsAndReportsTheOneTapped() {
        List<SharePlatform> chosen = new ArrayList<>();
        new DialogShareSelector(activity(), chosen::add, null)
                .show("Share", ISharePlatformSelector.Style.BOTTOM, SharePlatform.getDefaultPlatforms());

        Dialog dialog = ShadowDialog.getLatestDialog();
        SharePlatformPanel panel = dialog.findViewById(R.id.panel);
        assertEquals(7, panel.getAdapter().getCount());
        View weixin = panel.getAdapter().getView(1, null, panel);
        assertEquals("WeChat", ((TextView) weixin.findViewById(R.id.bili_socialize_share_pltform_name)).getText().toString());

        panel.performItemClick(weixin, 1, 1);
        assertEquals("WEIXIN", chosen.get(0).name);
    }

    @Test
    public void theSecondSelectorSplitsTheAppsOwnChannelsFromTheOutsideOnes() {
        DialogShareSelectorV2 selector = new DialogShareSelectorV2(activity(), platform -> { }, null);
        selector.show("", ISharePlatformSelector.Style.BOTTOM_V2, SharePlatform.getPlatformsWithExtras());

        Dialog dialog = ShadowDialog.getLatestDialog();
        android.support.v7.widget.RecyclerView inApp = dialog.findViewById(R.id.bili_list);
        android.support.v7.widget.RecyclerView outside = dialog.findViewById(R.id.unbili_list);
        assertEquals(2, inApp.getAdapter().getItemCount());
        assertEquals(7, outside.getAdapter().getItemCount());

        selector.release();
        assertFalse(dialog.isShowing());
    }
}
