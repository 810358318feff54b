package com.bilibili.column.ui.home;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.bilibili.bangumi.BangumiTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
