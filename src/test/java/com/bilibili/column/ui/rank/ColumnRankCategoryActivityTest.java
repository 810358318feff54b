package com.bilibili.column.ui.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.bilibili.bangumi.BangumiTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.bili.AppStart;

/**
 * The rank page, opened on a category from its link: the categories are its tabs, and the shown
 * category's ranked articles fill its list in the API's order (the article cards, with their authors' avatars).
 */
@RunWith(RobolectricTestRunner.class)
public class ColumnRankCategoryActivityTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void theLinksCategoryListsItsRankedArticles() throws Exception {
        api.answer("x/article/rank/categories.json", "{\"code\":0,\"data\":[{\"id\":1,\"name\":\"Day\"},{\"id\":2,\"name\":\"Week\"}]}");
        api.answer("x/article/rank/list.json", "{\"code\":0,\"data\":[{\"id\":11,\"title\":\"First\",\"template_id\":4},"
                + "{\"id\":12,\"title\":\"Second\",\"template_id\":4}]}");
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);

        ColumnRankCategoryActivity page = Robolectric.buildActivity(ColumnRankCategoryActivity.class,
                ColumnRankCategoryActivity.createIntent(app, "2", Uri.parse("bilibili://article/rank/2?from=link"))).setup().get();

        BangumiTestSupport.waitFor(() -> page.viewPager.getAdapter() != null && page.viewPager.getAdapter().getCount() == 2);
        assertEquals(1, page.viewPager.getCurrentItem());
        ColumnRankFragment week = (ColumnRankFragment) ((CategoryPagerAdapter) page.viewPager.getAdapter()).getItem(1);
        BangumiTestSupport.waitFor(() -> week.getView() != null);
        RecyclerView list = week.getRecyclerView();
        BangumiTestSupport.waitFor(() -> {
            BangumiTestSupport.layout(list);
            return AppStart.texts(list, new ArrayList<>()).contains("Second");
        });
        List<String> texts = AppStart.texts(list, new ArrayList<>());
        assertTrue(texts.contains("First"));
        assertTrue(texts.indexOf("First") < texts.indexOf("Second"));
    }
}
