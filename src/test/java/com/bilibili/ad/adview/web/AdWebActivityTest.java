package com.bilibili.ad.adview.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bilibili.ad.adview.web.layout.AdWebLayout;
import com.bilibili.ad.adview.web.layout.MWebLayout;
import com.bilibili.adcommon.apkdownload.ADDownloadService;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.apkdownload.bean.WhiteApk;
import com.bilibili.adcommon.basic.model.BaseInfoItem;
import com.bilibili.adcommon.basic.model.FeedExtra;
import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.player.RemoteConfig;

import app.player.AdUriHelper;

import java.util.ArrayList;
import java.util.Collections;

import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/** The ad pages: an ad's redirect link or page link opens its page through the router, which loads the ad's landing page. */
@RunWith(RobolectricTestRunner.class)
public class AdWebActivityTest {
    private static final String LANDING = "https://ad-landing.test/page?id=7";

    @After
    public void tearDown() {
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    @Test
    public void anAdRedirectLinkOpensTheAdPageOnItsLandingPage() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        String jump = Base64.encodeToString(LANDING.getBytes(), Base64.NO_WRAP);
        String link = "https://cm.example/app/redirect?use_ad_web_v2=true&ad_cb=cb7&jump_url=" + Uri.encode(jump);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).withExtra("uri", link).open("action://main/uri-resolver/");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AdWebActivity.class.getName(), started.getComponent().getClassName());

        // created and resumed, not laid out: the page resizes its web layout on each global layout
        AdWebActivity page = Robolectric.buildActivity(AdWebActivity.class, started).create().start().postCreate(null).resume().get();
        AdWebLayout layout = page.findViewById(R.id.web_content);
        assertEquals(LANDING, layout.getWebView().getUrl());
    }

    @Test
    public void anAdPageStartedWithoutALinkCloses() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        AdWebActivity page = Robolectric.buildActivity(AdWebActivity.class, new Intent(app, AdWebActivity.class))
                .create().start().postCreate(null).resume().get();
        assertTrue(page.isFinishing());
    }

    @Test
    public void anAdPageLinkOpensTheAdWebPageWithTheAdsCreative() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        BaseInfoItem item = new BaseInfoItem();
        item.creativeId = 42;

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdUriHelper.openAdPage(host, LANDING, item, 3);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AdMWebActivity.class.getName(), started.getComponent().getClassName());

        AdMWebActivity page = Robolectric.buildActivity(AdMWebActivity.class, started).setup().get();
        Uri loaded = Uri.parse(((MWebLayout) page.findViewById(R.id.ad_mweb)).getWebView().getUrl());
        assertEquals("ad-landing.test", loaded.getHost());
        assertEquals("42", loaded.getQueryParameter("creative_id"));
        assertEquals("3", loaded.getQueryParameter("sales_type"));
    }

    /** A signed-in user's access key goes only to an ad page on the app's own hosts over https; any other page gets an empty token. */
    @Test
    public void anAdPageGetsTheAccessKeyOnlyOnTheAppsOwnSecureHosts() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        BiliAccount.get(app).saveToken(7, Long.MAX_VALUE / 2000, "key7", "refresh7", 3600);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        for (String url : new String[] {LANDING, "http://cm.bilibili.com/page?id=7", "https://cm.bilibili.com/page?id=7"}) {
            AdUriHelper.openAdPage(host, url, new BaseInfoItem(), 3);
            Uri opened = shadowOf(host).getNextStartedActivity().getData();
            assertEquals(url, url.startsWith("https://cm.") ? "key7" : "", opened.getQueryParameter("token"));
        }
    }

    @Test
    public void aWhitelistedApkThatThePageDownloadsGoesToTheDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        String apkUrl = "https://ad-landing.test/game.apk";
        WhiteApk apk = new WhiteApk();
        apk.url = apkUrl;
        apk.apkName = "com.example.game";
        apk.displayName = "Game";
        apk.size = 2048;
        BaseInfoItem item = new BaseInfoItem();
        item.ad_cb = "cb9";
        item.extra = new FeedExtra();
        item.extra.downloadWhitelist = new ArrayList<>(Collections.singletonList(apk));

        AdWebActivity page = Robolectric.buildActivity(AdWebActivity.class, AdWebActivity.createIntent(app, LANDING, item))
                .create().start().postCreate(null).resume().get();
        AdWebLayout layout = page.findViewById(R.id.web_content);
        WebView web = (WebView) layout.getWebView().getChildAt(0);
        // the services that the app's start started (the IM's reports among them) aren't the download's
        while (shadowOf(app).getNextStartedService() != null) { }
        shadowOf(web).getDownloadListener().onDownloadStart(apkUrl, "", "", "application/vnd.android.package-archive", 2048);

        Intent service = shadowOf(app).getNextStartedService();
        // past the report services that the app's start may still start meanwhile
        while (service != null && !ADDownloadService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        assertEquals(ADDownloadService.class.getName(), service.getComponent().getClassName());
        ADDownloadInfo info = service.getParcelableExtra("com.bilibili.adcommon.apkdownload.service.EXTRA_DOWNLOAD_INFO");
        assertEquals(apkUrl, info.url);
        assertEquals("com.example.game", info.pkgName);
        assertEquals("cb9", info.adcb);
    }

    @Test
    public void aSpecialIndustrysPageShowsItsRiskTipUntilItIsAcknowledged() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        BaseInfoItem item = new BaseInfoItem();
        item.ad_cb = "cb8";
        item.extra = new FeedExtra();
        item.extra.specialIndustry = true;
        item.extra.specialIndustryTips = "Investing carries risk";

        AdWebActivity page = Robolectric.buildActivity(AdWebActivity.class, AdWebActivity.createIntent(app, LANDING, item))
                .create().start().postCreate(null).resume().get();
        TextView message = page.findViewById(R.id.ad_risk_message);
        assertEquals("Investing carries risk", message.getText().toString());
        page.findViewById(R.id.ad_risk_ok).performClick();
        assertTrue(page.findViewById(R.id.ad_risk_root).getVisibility() == View.GONE);
    }
}
