package com.bilibili.column.ui.upper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.bilibili.bangumi.BangumiTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.player.ColumnRouter;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * The article editor, opened from its link (bilibili://article/editor/?url=PAGE) through the app's
 * link resolver: it loads the page that the link names, and a draft picked in the draft list (its
 * answer to the draft button) loads that draft's page.
 */
@RunWith(RobolectricTestRunner.class)
public class ColumnArticleEditActivityTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void theEditorOpensFromItsLinkAndLoadsAPickedDraft() throws Exception {
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ColumnRouter.openUriResolver(host, Uri.parse("bilibili://article/editor/?url="
                + Uri.encode("https://member.example/article-text/mobile?type=1")));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ColumnArticleEditActivity.class.getName(), intent.getComponent().getClassName());

        ColumnArticleEditActivity editor = Robolectric.buildActivity(ColumnArticleEditActivity.class, intent).setup().get();
        WebView page = editor.findViewById(R.id.webview);
        assertEquals("https://member.example/article-text/mobile?type=1", shadowOf(page).getLastLoadedUrl());

        editor.onActivityResult(254, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("https://member.example/article-text/mobile?aid=5")));
        assertEquals("https://member.example/article-text/mobile?aid=5", shadowOf(page).getLastLoadedUrl());
    }
}
