package com.bilibili.bplus.im.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bplus.im.setting.fragment.AtMessageItemFragment;
import com.bilibili.lib.router.Router;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.bili.AppStart;

/** A message kind's settings page (activity://im/chatSetting/item, its kind in the type extra). */
@RunWith(RobolectricTestRunner.class)
public class MessageTipItemActivityTest {

    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void theMentionsSettingsRouteOpensTheMentionsPage() throws Exception {
        api.start();
        AppStart.startApp(RuntimeEnvironment.getApplication());
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(home).withExtra("type", 1).open("activity://im/chatSetting/item");
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageTipItemActivity.class.getName(), opened.getComponent().getClassName());

        MessageTipItemActivity page = Robolectric.buildActivity(MessageTipItemActivity.class, opened).setup().get();
        assertEquals(page.getString(common.R.string.pref_title_group_at), page.getTitle().toString());
        boolean shown = false;
        for (android.support.v4.app.Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            shown |= fragment instanceof AtMessageItemFragment;
        }
        assertEquals(true, shown);
    }
}
