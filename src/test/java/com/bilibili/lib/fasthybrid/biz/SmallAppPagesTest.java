package com.bilibili.lib.fasthybrid.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.lib.fasthybrid.biz.about.AboutAppFragment;
import com.bilibili.lib.fasthybrid.container.HybridContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.bili.AppStart;

/**
 * The small apps' own pages (ModuleSmallApp's routes to CommContainerActivity) open from their
 * links, hosted as the app's page context that they read their host as.
 */
@RunWith(RobolectricTestRunner.class)
public class SmallAppPagesTest {

    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void theFeedbackPageShowsTheWebPageOfItsLink() throws Exception {
        Activity screen = open("https://miniapp.bilibili.com/feedback/applet");

        assertTrue(screen instanceof HybridContext);
        WebView web = webView(screen.getWindow().getDecorView());
        assertEquals("https://miniapp.bilibili.com/feedback/applet", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anAppsAboutPageOpensForTheAppThatItsLinkNames() throws Exception {
        Activity screen = open("bilibili://smallapp/applet/abc123/about");

        HybridContext host = (HybridContext) screen;
        assertEquals("abc123", host.getClientID());
        Fragment page = ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentById(android.R.id.primary);
        assertTrue(page instanceof AboutAppFragment);
        assertTrue(page.getView().isShown());
    }

    private Activity open(String link) throws Exception {
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        return AppStart.open(app, link);
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
