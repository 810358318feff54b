package com.bilibili.app.comm.supermenu.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.bilibili.lib.router.Router;
import com.bilibili.lib.sharewrapper.BiliSharePlatformTransferActivity;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Sharing from the share menu: a tapped channel gets the screen's content, and hears how the share ended. */
@RunWith(RobolectricTestRunner.class)
public class ShareMenuTest {
    @Test
    public void aTappedChannelSharesTheContentAndHearsTheOutcome() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().attach(RuntimeEnvironment.getApplication());
        List<String> asked = new ArrayList<>();
        List<String> succeeded = new ArrayList<>();
        MenuView menu = new MenuView(activity);
        activity.setContentView(menu);
        List<MenuGroup2> groups = new ShareMenuBuilder(activity).addItems("biliDynamic").getGroups();
        menu.setMenus(groups);
        menu.setShareCallBack(new ShareCallbacks.ShareCallbackAdapter() {
            @Override
            public Bundle getShareContent(String platform) {
                asked.add(platform);
                Bundle content = new Bundle();
                content.putInt("share_content_type", 1);
                content.putString("share_title", "a video");
                return content;
            }

            @Override
            public void onSuccess(String platform, ShareResult result) {
                succeeded.add(platform);
            }
        });
        menu.show();
        shadowOf(Looper.getMainLooper()).idle();

        View item = menu.findViewForItem(groups.get(0).getItems().get(0));
        assertNotNull(item);
        item.performClick();

        assertEquals("[biliDynamic]", asked.toString());
        Intent transfer = shadowOf(activity).getNextStartedActivity();
        assertEquals(BiliSharePlatformTransferActivity.class.getName(), transfer.getComponent().getClassName());
        assertEquals("a video", transfer.getStringExtra("share_title"));
        // the channel's screen reports the outcome to the route the share registered
        Bundle outcome = new Bundle();
        outcome.putInt("share_result", 1);
        Router.getGlobal().withExtras(outcome).call(transfer.getStringExtra("share_callback_url"));
        assertEquals("[biliDynamic]", succeeded.toString());
    }

    /** A channel that no share path takes fails at once, and nothing is started. */
    @Test
    public void aChannelNoPathTakesFails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> failed = new ArrayList<>();
        new ShareCallbacks(activity, new ShareCallbacks.ShareCallbackAdapter() {
            @Override
            public Bundle getShareContent(String platform) {
                return new Bundle();
            }

            @Override
            public void onFailure(String platform, ShareResult result) {
                failed.add(platform + " " + result.extras.getInt("share_result"));
            }
        }).shareTo("FAX");

        assertEquals("[FAX 2]", failed.toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
