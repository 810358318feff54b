package com.bilibili.bplus.im.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bplus.im.setting.fragment.AtMessageItemFragment;
import com.bilibili.lib.router.Router;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import app.player.ImSettingManager;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.widget.preference.RadioGroupPreference;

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

    private static View rowShowing(RecyclerView list, String text) {
        BangumiTestSupport.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> shown = new ArrayList<>();
            AppStart.texts(list.getChildAt(i), shown);
            if (shown.contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aFailedChangeGoesBackToTheLastSavedChoice() throws Exception {
        ApiServer server = api.start();
        AppStart.startApp(RuntimeEnvironment.getApplication());
        MessageTipItemActivity page = Robolectric.buildActivity(MessageTipItemActivity.class,
                MessageTipItemActivity.createIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        AtMessageItemFragment mentions = null;
        for (android.support.v4.app.Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AtMessageItemFragment) mentions = (AtMessageItemFragment) fragment;
        }
        RecyclerView list = mentions.getListView();
        RadioGroupPreference group = (RadioGroupPreference) mentions.findPreference(page.getString(common.R.string.pref_key_group_at));
        String path = "/link_setting/v1/link_setting/set";

        // saved: only people the account follows may mention it
        rowShowing(list, "People I follow").performClick();
        BangumiTestSupport.waitFor(() -> ImSettingManager.getInstance().setting != null
                && ImSettingManager.getInstance().setting.setAt == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(group.findByValue("1").isChecked());

        // the next change fails: the page shows the saved choice again
        api.answer("link_setting/v1/link_setting/set.json", "{\"code\":-500,\"message\":\"busy\"}");
        rowShowing(list, "No one").performClick();
        BangumiTestSupport.waitFor(() -> server.posted(path).size() == 2);
        BangumiTestSupport.waitFor(() -> !group.findByValue("2").isChecked());
        assertTrue(group.findByValue("1").isChecked());
    }
}
