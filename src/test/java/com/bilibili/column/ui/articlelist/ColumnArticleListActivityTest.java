package com.bilibili.column.ui.articlelist;

import static org.junit.Assert.assertEquals;

import android.app.Application;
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
 * A read list, opened from its link: the list's name is the page's title and its articles follow
 * the author's header, in the API's order until the order is turned.
 */
@RunWith(RobolectricTestRunner.class)
public class ColumnArticleListActivityTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void theReadListShowsItsArticles() throws Exception {
        api.answer("x/article/list/articles.json", "{\"code\":0,\"data\":{\"list\":{\"id\":7,\"name\":\"My list\",\"articles_count\":2},"
                + "\"articles\":[{\"id\":11,\"title\":\"Part one\"},{\"id\":12,\"title\":\"Part two\"}],"
                + "\"author\":{\"mid\":9,\"name\":\"Ann\"},\"attention\":false}}");
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);

        ColumnArticleListActivity page = Robolectric.buildActivity(ColumnArticleListActivity.class,
                ColumnArticleListActivity.newIntent(app, "7", Uri.parse("bilibili://article/readlist/7"))).setup().get();

        BangumiTestSupport.waitFor(() -> page.adapter.getItemCount() == 3);
        assertEquals("My list", page.getTitle().toString());
        assertEquals(11L, page.adapter.articleList.articles.get(0).id);
        page.adapter.toggleOrder();
        assertEquals(12L, page.adapter.articleList.articles.get(0).id);
    }
}
