package com.bilibili.ad.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.EventSection;
import app.player.HttpClientHolder;
import app.player.RecyclerAdapterBase;
import app.player.RemoteConfig;

import com.bilibili.ad.adview.feed.FeedAdCardTypes;
import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import tv.danmaku.bili.AppStart;

/**
 * ModuleAd's ad sections, which the home feed and the video page open through the router: an ad
 * card of the feed and a related video ad show their ad's title, an uploader's game ad its rating.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSectionsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private ViewGroup parent;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0, folder.newFolder("data"));
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        AppStart.startApp(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(host);
        host.setContentView(parent);
    }

    @After
    public void tearDown() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    @Test
    public void aFeedAdCardShowsItsAdsTitle() {
        Bundle args = new Bundle();
        args.putLong("cancel_time", 120000L);
        EventSection section = (EventSection) Router.getGlobal().withExtras(args).open("action://blank/ad/feed/ad_section");
        RecyclerAdapterBase.ViewHolderBase holder = section.createViewHolder(parent, FeedAdCardTypes.FEED_AD_WEB_NEW_V2);
        holder.bindData("{\"card_type\":\"cm_v2\",\"ad_info\":{\"creative_id\":1,\"extra\":{\"card\":"
                + "{\"card_type\":2,\"title\":\"Spring sale\",\"covers\":[{\"url\":\"\"}]}}}}");

        assertTrue(texts(holder.itemView, new ArrayList<>()).contains("Spring sale"));
    }

    @Test
    public void aRelatedVideoAdShowsItsAdsTitle() {
        String extra = "{\"card\":{\"card_type\":4,\"title\":\"Summer sale\",\"desc\":\"Ad\"}}";
        Bundle args = new Bundle();
        args.putString("extra", extra);
        int viewType = ((Number) Router.getGlobal().withExtras(args).open("action://ad/relate_card/get_type")).intValue();
        assertEquals(101, viewType);

        EventSection section = (EventSection) Router.getGlobal().get("action://blank/ad/video_detail/relate_section");
        RecyclerAdapterBase.ViewHolderBase holder = section.createViewHolder(parent, viewType);
        holder.bindData("{\"extra\":" + extra + "}");

        assertTrue(texts(holder.itemView, new ArrayList<>()).contains("Summer sale"));
    }

    @Test
    public void anUploadersGameAdShowsItsRatingOutOfTen() {
        String cms = "[{\"ad_info\":{\"extra\":{\"card\":{\"card_type\":12,\"title\":\"Star Game\",\"rank\":87}}}}]";
        Bundle args = new Bundle();
        args.putString("cms", cms);
        int viewType = ((Number) Router.getGlobal().withExtras(args).open("action://ad/upper_card/get_type")).intValue();
        assertEquals(110, viewType);

        EventSection section = (EventSection) Router.getGlobal().get("action://blank/ad/video_detail/upper_section");
        RecyclerAdapterBase.ViewHolderBase holder = section.createViewHolder(parent, viewType);
        holder.bindData(cms);

        List<String> shown = texts(holder.itemView, new ArrayList<>());
        assertTrue(shown.contains("Star Game"));
        assertTrue(shown.contains("8.7分"));
    }

    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
