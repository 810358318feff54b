package tv.danmaku.bili.ui.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import app.player.ItemPagerAdapter2;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.ModuleComic;
import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.login.LoginActivity;

/** The favourites: a tab for each kind whose module gives its page, opened on the tab the link names; signed out, the sign-in screen instead. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteBoxActivityTest {

    @Before
    public void setUp() {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
    }

    @After
    public void tearDown() {
        BiliAccount.get(RuntimeEnvironment.getApplication()).logoutQuietly();
        BiliConfig.setProvider(null);
    }

    @Test
    public void theFavouritesShowTheModulesPagesOnTheLinksTab() {
        BiliAccount.get(RuntimeEnvironment.getApplication()).saveToken(7, System.currentTimeMillis() / 1000 + 3600, "token", "refresh", 3600);
        Router router = Router.getGlobal();
        // a fresh table: ModuleMain's path, the comic module's table and one more kind's page
        router.attach(RuntimeEnvironment.getApplication());
        router.register("bilibili://main/favorite", FavoriteBoxActivity.class);
        router.install(new ModuleComic());
        Action<ItemPagerAdapter2.FragmentFactory> page = request -> Fragment::new;
        router.register("bilibili://pgc/favorite/cinema", page);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        router.withContext(host).open("bilibili://main/favorite?tab=comic");
        Intent intent = shadowOf(host).getNextStartedActivity();
        FavoriteBoxActivity favorites = Robolectric.buildActivity(FavoriteBoxActivity.class, intent).setup().get();

        ViewPager pager = favorites.findViewById(R.id.favorite_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Comics", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
    }

    @Test
    public void signedOutTheFavouritesOpenTheSignInScreenInstead() {
        Router router = Router.getGlobal();
        router.attach(RuntimeEnvironment.getApplication());
        // the path of ModuleAccountUi's table, which waits on its other targets
        router.register("activity://main/login/", LoginActivity.class);
        FavoriteBoxActivity favorites = Robolectric.buildActivity(FavoriteBoxActivity.class).setup().get();
        assertTrue(favorites.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(favorites).getNextStartedActivity().getComponent().getClassName());
    }
}
