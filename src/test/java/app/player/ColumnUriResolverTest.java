package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.bilibili.column.ui.detail.ColumnDetailActivity;
import com.bilibili.column.ui.home.ColumnHomeActivity;
import com.bilibili.column.ui.rank.ColumnRankCategoryActivity;
import com.bilibili.column.ui.upper.ColumnArticleEditActivity;
import com.bilibili.comm.uriresolver.UriResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.bili.AppStart;

/**
 * The column's links as the app's link resolver reads them: a rank or a category link opens its
 * page, not the article whose number its path also holds; an article's web address opens the
 * article; the editor's web page opens in the editor, the same path on another host does not; a
 * column link that names nothing is left to the router.
 */
@RunWith(RobolectricTestRunner.class)
public class ColumnUriResolverTest {
    private static String target(Application app, String link) {
        Intent intent = UriResolver.INSTANCE.resolve(app, Uri.parse(link), true);
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void eachColumnLinkOpensThePageItNames() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        assertEquals(ColumnRankCategoryActivity.class.getName(), target(app, "bilibili://article/rank/7"));
        assertEquals(ColumnHomeActivity.class.getName(), target(app, "bilibili://category/65541"));
        assertEquals(ColumnDetailActivity.class.getName(), target(app, "bilibili://article/12"));
        assertEquals(ColumnDetailActivity.class.getName(), target(app, "https://www.bilibili.com/read/cv12"));
        assertEquals(ColumnArticleEditActivity.class.getName(), target(app, "https://member.example/article-text/mobile"));
        assertNotEquals(ColumnArticleEditActivity.class.getName(), target(app, "https://other.example/article-text/mobile"));
        assertNull(target(app, "bilibili://article/about"));
    }
}
