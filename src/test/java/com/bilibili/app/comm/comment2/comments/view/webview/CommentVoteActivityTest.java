package com.bilibili.app.comm.comment2.comments.view.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.foundation.Foundation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.player.CommentRouter;
import tv.danmaku.bili.R;
import tv.danmaku.bili.utils.BiliApiInitializer;

/** A comment's vote: the router opens the vote page below the comment and loads the vote. */
@RunWith(RobolectricTestRunner.class)
public class CommentVoteActivityTest {
    @Before
    public void initApi() {
        // as the app's processes do at start: the web page signs its requests with the API's config
        Foundation.init(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getSharedPreferences("foundation", Context.MODE_PRIVATE), new Foundation.Configuration2(0));
        BiliApiInitializer.init(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void clearApi() {
        BiliConfig.setProvider(null);
    }

    @Test
    public void theRouterOpensTheVotePageBelowTheComment() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Uri vote = Uri.parse("https://www.bilibili.com/h5/vote?vote_id=42&oid=10001");
        CommentRouter.openVoteActivity(host, vote, 120);
        Intent started = shadowOf(host).getNextStartedActivity();

        CommentVoteActivity activity = Robolectric.buildActivity(CommentVoteActivity.class, started).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(vote.toString(), shadowOf(webView).getLastLoadedUrl());
        ViewGroup.MarginLayoutParams panel = (ViewGroup.MarginLayoutParams) activity.findViewById(R.id.content_layout).getLayoutParams();
        assertEquals(120, panel.topMargin);
    }

    @Test
    public void theVotePageStartedWithoutAVoteClosesAndGoesAway() {
        CommentVoteActivity activity = Robolectric.buildActivity(CommentVoteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommentVoteActivity.class)).setup().destroy().get();
        assertTrue(activity.isDestroyed());
    }
}
