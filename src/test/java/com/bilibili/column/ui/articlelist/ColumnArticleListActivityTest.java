package com.bilibili.column.ui.articlelist;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.lib.account.BiliAccount;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * A read list, opened from its link: the list's name is the page's title and its articles follow
 * the author's header, in the API's order until the order is turned; the header's button unfollows the author.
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

    @Test
    public void anUnfollowFromTheHeaderShowsFollow() throws Exception {
        api.answer("x/article/list/articles.json", "{\"code\":0,\"data\":{\"list\":{\"id\":7,\"name\":\"My list\"},"
                + "\"articles\":[{\"id\":11,\"title\":\"Part one\"}],\"author\":{\"mid\":9,\"name\":\"Ann\"},\"attention\":true}}");
        ApiServer server = api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        BiliAccount.get(app).saveToken(7, System.currentTimeMillis() / 1000 + 3600, "token", "refresh", 3600);

        ColumnArticleListActivity page = Robolectric.buildActivity(ColumnArticleListActivity.class,
                ColumnArticleListActivity.newIntent(app, "7", Uri.parse("bilibili://article/readlist/7"))).setup().get();
        ViewGroup content = page.findViewById(R.id.content_layout);
        RecyclerView list = (RecyclerView) content.getChildAt(content.getChildCount() - 1);
        BangumiTestSupport.waitFor(() -> page.adapter.getItemCount() == 2);
        BangumiTestSupport.layout(list);
        list.findViewById(R.id.btn_follow).performClick();
        // the sheet asks first; its confirm unfollows
        ShadowDialog.getLatestDialog().findViewById(R.id.share_sure_tv).performClick();
        BangumiTestSupport.waitFor(() -> app.getString(R.string.column_attention_unfollow_success).equals(ShadowToast.getTextOfLatestToast()));
        BangumiTestSupport.layout(list);

        assertEquals("2", server.posted("/x/relation/modify").get(0).get("act"));
        assertEquals(app.getString(R.string.column_article_list_attention), ((TextView) list.findViewById(R.id.btn_follow)).getText().toString());
        BiliAccount.get(app).logoutQuietly();
    }
}
