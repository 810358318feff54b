package com.bilibili.column.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.bilibili.bangumi.BangumiTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.player.HomeTabFragment;
import tv.danmaku.bili.AppStart;

/**
 * The column home, opened from a category link: its tabs are the recommended one and the
 * categories that the API gives, and the link's category is the one shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ColumnHomeActivityTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void aCategoryLinkOpensTheHomeOnThatCategory() throws Exception {
        api.answer("x/article/categories.json", "{\"code\":0,\"data\":[{\"id\":1,\"name\":\"Anime\"},{\"id\":2,\"name\":\"Games\"}]}");
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);

        ColumnHomeActivity home = Robolectric.buildActivity(ColumnHomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://category/2?from=link"))).setup().get();

        BangumiTestSupport.waitFor(() -> home.viewPager.getAdapter() != null);
        assertEquals(3, home.viewPager.getAdapter().getCount());
        assertEquals("Anime", home.viewPager.getAdapter().getPageTitle(1));
        assertEquals(2, home.viewPager.getCurrentItem());
        assertEquals("Games", home.viewPager.getAdapter().getPageTitle(home.viewPager.getCurrentItem()));
        assertEquals("link", home.getFrom());
    }

    /** The recommended tab's articles: one of a layout that the list doesn't show takes no row, the next one shows in its own. */
    @Test
    public void theRecommendedTabShowsEachArticleInItsOwnRow() throws Exception {
        api.answer("x/article/categories.json", "{\"code\":0,\"data\":[{\"id\":1,\"name\":\"Anime\"}]}");
        api.answer("x/article/recommends/plus.json", "{\"code\":0,\"data\":{\"articles\":["
                + "{\"id\":1,\"title\":\"An old layout\",\"template_id\":1},"
                + "{\"id\":2,\"title\":\"River at dawn\",\"template_id\":4}]}}");
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);

        ColumnHomeActivity home = Robolectric.buildActivity(ColumnHomeActivity.class).setup().get();
        BangumiTestSupport.waitFor(() -> home.viewPager.getAdapter() != null);
        List<String> shown = new ArrayList<>();
        BangumiTestSupport.waitFor(() -> {
            shown.clear();
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof HomeTabFragment && fragment.getView() != null) {
                    RecyclerView list = ((HomeTabFragment) fragment).getRecyclerView();
                    BangumiTestSupport.layout(list);
                    AppStart.texts(list, shown);
                }
            }
            return shown.contains("River at dawn") || shown.contains("An old layout");
        });
        assertTrue(shown.toString(), shown.contains("River at dawn"));
        assertFalse(shown.toString(), shown.contains("An old layout"));
    }
}
