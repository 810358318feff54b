package com.norraria.norraria.liveweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;
import com.norraria.norraria.liveweb.ui.LiveHybridWebViewActivity;
import com.norraria.norraria.liveweb.ui.fragment.LiveWebDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import app.player.LiveHybridUriDispatcher;
import app.player.LiveRoomRoutes;
import app.player.RemoteConfig;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/** The live web links that LiveHybridUriDispatcher opens: a full page with its toolbar, and a half-screen page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LiveWebPagesTest {
    /** The live pages' host, as LiveUriUtils.isLiveHost knows it. */
    private static final String LIVE_PAGE = "https://video.example/p/html/";
    /** The live links' host, as LiveUriResolver.isLiveUri knows it. */
    private static final String LIVE_LINK = "https://stream.example/p/html/";

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    @Test
    public void aLiveWebLinkOpensTheFullLiveWebPage() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        new LiveHybridUriDispatcher(LIVE_PAGE + "live-app-rightcard/index.html?is_live_webview=1&uid=1029", 0).open(host);
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(LiveHybridWebViewActivity.class.getName(), page.getComponent().getClassName());

        LiveHybridWebViewActivity activity = Robolectric.buildActivity(LiveHybridWebViewActivity.class, page).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/p/html/live-app-rightcard/index.html", loaded.getPath());
        assertEquals("1029", loaded.getQueryParameter("uid"));
        // the page is told the app's theme
        assertEquals("pink", loaded.getQueryParameter("foreground"));
        assertEquals("white", loaded.getQueryParameter("background"));

        // the page's title goes to the live toolbar
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Privilege card");
        TextView title = activity.findViewById(R.id.toolbar_title);
        assertEquals("Privilege card", title.getText().toString());
    }

    @Test
    public void aHalfScreenLinkOpensADialogSizedByItsUrl() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        // the dialog lives in an AppCompatActivity, as the live room is one
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        String url = LIVE_PAGE + "live-app-guard/index.html?hybrid_half_ui=1,3,100p,80p,ffffff,1,30,100;&is_live_half_webview=1&level=3";
        new LiveHybridUriDispatcher(url, 0).open(host, null);
        shadowOf(Looper.getMainLooper()).idle();

        LiveWebDialogFragment dialog = (LiveWebDialogFragment) host.getSupportFragmentManager().findFragmentByTag("LiveDialogFragment");
        assertNotNull(dialog);
        View view = dialog.getView();
        Uri loaded = Uri.parse(shadowOf((WebView) view.findViewById(R.id.browser)).getLastLoadedUrl());
        assertEquals("/p/html/live-app-guard/index.html", loaded.getPath());
        assertEquals("3", loaded.getQueryParameter("level"));
        assertEquals("white", loaded.getQueryParameter("background"));
        // scene 1 of hybrid_half_ui, "1,3,100p,80p,ffffff,1,...": the whole width, 80% of the height
        // below the status bar, at the bottom, with its close button
        View frame = view.findViewById(R.id.frameLayout);
        int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = app.getResources().getDisplayMetrics().heightPixels;
        int statusBar = app.getResources().getDimensionPixelSize(
                app.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertEquals(Math.min(screenWidth, screenHeight), frame.getLayoutParams().width);
        assertEquals((int) ((Math.max(screenWidth, screenHeight) - statusBar) * 80 / 100.0), frame.getLayoutParams().height);
        assertEquals(View.VISIBLE, view.findViewById(R.id.ic_window_close).getVisibility());
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void aLiveLinkResolvesToTheLiveWebPageOnlyWhenItAsksForIt() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // through the app's link resolver (action://main/uri-resolver/), where LiveUriHandler takes live links
        LiveRoomRoutes.openUri(host, LIVE_LINK + "live-app-fansmedal/index.html?is_live_webview=1");
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(LiveHybridWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("/p/html/live-app-fansmedal/index.html", page.getData().getPath());

        // without the flag the live link opens in the app's browser
        LiveRoomRoutes.openUri(host, LIVE_LINK + "live-app-fansmedal/index.html");
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertNotEquals(LiveHybridWebViewActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("/p/html/live-app-fansmedal/index.html", browser.getData().getPath());
    }
}
