package tv.danmaku.bili.ui.favorite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import app.player.ItemPagerAdapter2;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.ModuleComic;
import com.bilibili.lib.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.bili.R;

/** The favourites: a tab for each kind whose module gives its page, opened on the tab the link names. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteBoxActivityTest {

    @Test
    public void theFavouritesShowTheModulesPagesOnTheLinksTab() {
        BiliContext.attach(RuntimeEnvironment.getApplication());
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
}
