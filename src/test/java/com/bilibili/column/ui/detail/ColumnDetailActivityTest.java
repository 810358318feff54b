package com.bilibili.column.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import app.player.ColumnRouter;

import com.bilibili.app.history.storage.PlayerDbHistoryStorage;
import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.column.api.response.Column;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * An article page, opened from its link (the intent that the column's link router makes), in the
 * app's web process: the article's view info from the API shows in the bottom bar's counts.
 */
@RunWith(RobolectricTestRunner.class)
public class ColumnDetailActivityTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    private Process webProcess;

    @Before
    public void startTheApp() throws Exception {
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        // the article page runs in the app's web process (its web views refuse the main one):
        // the page sees the pid of a process named as that one
        webProcess = new ProcessBuilder("bash", "-c", "exec -a tv.danmaku.bili:web sleep 60").start();
        Thread.sleep(100);
        ShadowProcess.setPid((int) webProcess.pid());
    }

    @After
    public void stopTheWebProcess() {
        webProcess.destroy();
        // the page saves the article in the reading history: leave none behind
        new PlayerDbHistoryStorage(RuntimeEnvironment.getApplication()).clearAll();
    }

    @Test
    public void theArticleOpensFromItsLinkWithItsCounts() throws Exception {
        api.answer("x/article/viewinfo.json", "{\"code\":0,\"data\":{\"title\":\"An article\",\"mid\":9,"
                + "\"author_name\":\"Ann\",\"like\":0,\"stats\":{\"like\":12,\"reply\":3,\"favorite\":4,\"share\":5}}}");

        ColumnDetailActivity page = Robolectric.buildActivity(ColumnDetailActivity.class,
                ColumnDetailActivity.Launcher.createIntent(RuntimeEnvironment.getApplication(), "42",
                        Uri.parse("bilibili://article/42?from=link"))).setup().get();

        assertFalse(page.isFinishing());
        assertEquals(42L, page.getCurrentArticleId());
        BangumiTestSupport.waitFor(() -> "3".equals(text(page, R.id.fake_comment_badge)));
        assertEquals("12", text(page, R.id.fake_like_badge));
        assertEquals("4", text(page, R.id.fake_star_badge));
        assertEquals("5", text(page, R.id.fake_share_badge));
    }

    @Test
    public void anArticleOpenedFromAListOpensThroughTheColumnsRoute() {
        Column column = new Column();
        column.id = 42;
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ColumnRouter.openColumnArticle(list, column, 0, 0, "list");
        Intent intent = shadowOf(list).getNextStartedActivity();

        ColumnDetailActivity page = Robolectric.buildActivity(ColumnDetailActivity.class, intent).setup().get();
        assertFalse(page.isFinishing());
        assertEquals(42L, page.getCurrentArticleId());
    }

    @Test
    public void aLinkWithoutAnArticleClosesThePage() {
        ColumnDetailActivity page = Robolectric.buildActivity(ColumnDetailActivity.class,
                ColumnDetailActivity.Launcher.createIntent(RuntimeEnvironment.getApplication(), "x",
                        Uri.parse("bilibili://article/x"))).setup().get();
        assertTrue(page.isFinishing());
    }

    private static String text(ColumnDetailActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
