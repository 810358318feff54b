package com.bilibili.studio.videoeditor.bgm.bgmlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bilibili.lib.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.player.BgmManageSheet;
import tv.danmaku.bili.AppStart;

/**
 * The music list of the uploader's links (bilibili://uper/user_center/bgm_list/, resolved by the upper router
 * handler): it opens as a sheet with the list, and a tap above the sheet closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class BgmListActivityTest {
    @Test
    public void theMusicListOpensAsASheetAndATapAboveClosesIt() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = Router.getGlobal().withContext(host).withExtra("uri", "bilibili://uper/user_center/bgm_list/")
                .call("action://uper/router-handler/");
        assertEquals(BgmListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("bilibili://uper/user_center/bgm_list/", intent.getStringExtra("key_bgm_list_shoot_params"));

        BgmListActivity list = Robolectric.buildActivity(BgmListActivity.class, intent).setup().get();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(list.getSupportFragmentManager().findFragmentByTag(BgmManageSheet.tag));
        assertFalse(list.isFinishing());

        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, -1, 0));
        assertTrue(list.isFinishing());
    }
}
