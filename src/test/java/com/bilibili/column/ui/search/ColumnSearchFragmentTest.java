package com.bilibili.column.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.column.ui.detail.ColumnDetailActivity;
import com.bilibili.column.ui.home.ColumnHomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * The column's search panel, opened from a column page's search action: a query that names an
 * article ("cv" and its number) opens that article's page through the column's routes.
 */
@RunWith(RobolectricTestRunner.class)
public class ColumnSearchFragmentTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void anArticleNumberOpensTheArticle() throws Exception {
        api.answer("x/article/categories.json", "{\"code\":0,\"data\":[{\"id\":1,\"name\":\"Anime\"}]}");
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        ColumnHomeActivity home = Robolectric.buildActivity(ColumnHomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://category/1"))).setup().get();

        home.onOptionsItemSelected(new RoboMenuItem(R.id.searchable_search));
        BangumiTestSupport.waitFor(() -> ColumnSearchFragment.find(home) != null);
        ColumnSearchFragment panel = ColumnSearchFragment.find(home);
        panel.onQuerySubmitted("cv42");

        BangumiTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent article = shadowOf(home).getNextStartedActivity();
        assertEquals(ColumnDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("bilibili://article/42", article.getData().toString());
    }
}
