package com.bilibili.bplus.clipvideo.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bplus.clipvideo.ui.clipdetail.ClipDetailActivity;
import com.bilibili.lib.router.Router;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.bili.AppStart;

/**
 * A clip's link (bilibili://clip/{id}, as a share or a message gives it) opens that clip's page;
 * a link without a clip number opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipIntentUrlBridgeActivityTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void aClipLinkOpensItsPage() throws Exception {
        api.start();
        AppStart.startApp(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("bilibili://clip/42");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ClipIntentUrlBridgeActivity.class.getName(), intent.getComponent().getClassName());

        ClipIntentUrlBridgeActivity bridge = Robolectric.buildActivity(ClipIntentUrlBridgeActivity.class, intent).setup().get();
        Intent clip = shadowOf(bridge).getNextStartedActivity();
        assertEquals(ClipDetailActivity.class.getName(), clip.getComponent().getClassName());
        assertEquals(42L, clip.getLongExtra("clip_biz_video_id", 0));
        assertTrue(bridge.isFinishing());

        Intent notAClip = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://clip/abc"));
        ClipIntentUrlBridgeActivity other = Robolectric.buildActivity(ClipIntentUrlBridgeActivity.class, notAClip).setup().get();
        assertNull(shadowOf(other).getNextStartedActivity());
        assertTrue(other.isFinishing());
    }
}
