package com.bilibili.bangumi.ui.page.follow;

import static com.bilibili.bangumi.BangumiTestSupport.layout;
import static com.bilibili.bangumi.BangumiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import app.player.R;
import app.player.RemoteConfig;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bangumi.ui.page.detail.BangumiDetailActivity;
import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.ui.favorite.FavoriteBoxActivity;

/** My followed bangumi (bilibili://pgc/favorite/bangumi): the page of the asked status lists its seasons. */
@RunWith(RobolectricTestRunner.class)
public class MyFollowFragmentTest {
    @Rule
    public BangumiTestSupport api = new BangumiTestSupport();

    @After
    public void resetApp() {
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    @Test
    public void theWatchingTabListsTheFollowedSeasonsAndARowOpensItsSeason() throws Exception {
        api.answer("pgc/app/follow/v2/bangumi.json", "{\"code\":0,\"result\":{\"has_next\":false,\"vip_tip\":[],\"watched\":[],\"series\":[],\"want\":[],"
                + "\"follow_list\":[{\"season_id\":3,\"title\":\"Rain\",\"season_type\":1,\"movable\":true,\"new_ep\":{\"id\":9,\"index_show\":\"ep 9\",\"is_new\":true},"
                + "\"progress\":{\"last_ep_id\":8,\"last_time\":120,\"index_show\":\"ep 8\"}}]}}");
        api.start();

        AppStart.startApp(RuntimeEnvironment.getApplication());
        Fragment page = Router.getGlobal().call("bilibili://pgc/favorite/bangumi?fav_sub_tab=watching");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        layout(page.getView());
        waitFor(() -> ((MyFollowFragment) page).getCurrentFragment() != null);
        FollowListFragment watching = ((MyFollowFragment) page).getCurrentFragment();
        assertEquals(2, watching.followStatus());
        assertTrue(page.getView().findViewById(R.id.tv_watching).isSelected());
        RecyclerView list = watching.getRecyclerView();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        assertEquals("Rain", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("ep 8", ((TextView) list.getChildAt(0).findViewById(R.id.watch_progress)).getText().toString());

        list.getChildAt(0).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(BangumiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("season_id"));
    }

    @Test
    public void theFavouritesBoxOpensOnTheCinemaFollowPageThatItsTabNames() throws Exception {
        api.start();
        AppStart.startApp(RuntimeEnvironment.getApplication());
        BiliAccount.get(RuntimeEnvironment.getApplication()).saveToken(7, System.currentTimeMillis() / 1000 + 3600, "token", "refresh", 3600);
        FavoriteBoxActivity favorites = Robolectric.buildActivity(FavoriteBoxActivity.class, new Intent().putExtra("tab", "cinema")).setup().get();

        ViewPager pager = favorites.findViewById(R.id.favorite_pager);
        assertEquals("Cinema", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
        layout(pager);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment shown = null;
        for (Fragment fragment : favorites.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint()) {
                shown = fragment;
            }
        }
        assertTrue(shown instanceof CinemaFollowFragment);
        assertTrue(shown.getView() != null && shown.getView().getParent() != null);
    }
}
