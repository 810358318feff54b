package com.bilibili.bplus.following.lightBrowser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.api.BiliConfig;
import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.base.BiliPreferences;
import com.bilibili.bplus.following.lightBrowser.painting.PaintingBrowserFragment;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.player.RemoteConfig;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.MainActivityV2;
import tv.danmaku.bili.R;

/**
 * The light browser: a tap on a painting card's picture in the Following tab opens the card's
 * pictures full screen, with the card's author and a page counter; a tap on a clip card opens the
 * clip's page, with its author and description.
 */
@RunWith(RobolectricTestRunner.class)
public class LightBrowserActivityTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    private static String paintingCard(long id) {
        String card = "{\"user\":{\"uid\":7,\"name\":\"Ann\",\"head_url\":\"https://img.example/ann.jpg\"},"
                + "\"item\":{\"id\":55,\"description\":\"two drawings\",\"pictures_count\":2,\"reply\":3,"
                + "\"upload_time\":1600000000,\"pictures\":["
                + "{\"img_src\":\"https://img.example/p1.jpg\",\"img_width\":800,\"img_height\":600,\"img_size\":120},"
                + "{\"img_src\":\"https://img.example/p2.jpg\",\"img_width\":800,\"img_height\":600,\"img_size\":90}]}}";
        return "{\"desc\":{\"uid\":7,\"type\":2,\"rid\":55,\"dynamic_id\":" + id + ",\"like\":4,\"repost\":1,"
                + "\"timestamp\":1600000000,\"user_profile\":{\"info\":{\"uid\":7,\"uname\":\"Ann\"}}},"
                + "\"card\":" + com.alibaba.fastjson.JSON.toJSONString(card) + "}";
    }

    private static String clipCard(long id) {
        String card = "{\"user\":{\"uid\":\"8\",\"name\":\"Bo\",\"head_url\":\"https://img.example/bo.jpg\"},"
                + "\"item\":{\"id\":66,\"description\":\"a short clip\",\"cover\":{\"unclipped\":\"https://img.example/c.jpg\"},"
                + "\"video_playurl\":\"https://video.example/c.mp4\",\"video_time\":10,\"width\":720,\"height\":1280,"
                + "\"upload_time\":\"1600000000\"}}";
        return "{\"desc\":{\"uid\":8,\"type\":16,\"rid\":66,\"dynamic_id\":" + id + ",\"like\":2,\"repost\":0,"
                + "\"timestamp\":1600000000,\"user_profile\":{\"info\":{\"uid\":8,\"uname\":\"Bo\"}}},"
                + "\"card\":" + com.alibaba.fastjson.JSON.toJSONString(card) + "}";
    }

    @After
    public void resetApp() {
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    @Test
    public void aPaintingCardsPictureOpensItsPicturesFullScreen() throws Exception {
        api.answer("dynamic_svr/v1/dynamic_svr/get_hot_following_info.json",
                "{\"code\":0,\"data\":{\"has_more\":0,\"cards\":[" + paintingCard(301) + "]}}");
        api.answer("dynamic_svr/v1/dynamic_svr/get_hot_topic_with_pic.json", "{\"code\":0,\"data\":{}}");
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("tab_name", app.getString(R.string.main_page_attentions));
        MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class, launch).setup().get();

        // the card's first picture in the feed
        View[] picture = new View[1];
        BangumiTestSupport.waitFor(() -> {
            RecyclerView list = findList(main.getSupportFragmentManager().getFragments());
            if (list == null) {
                return false;
            }
            BangumiTestSupport.layout(list);
            View paintings = list.findViewById(R.id.painting_image_list);
            picture[0] = paintings instanceof ViewGroup && ((ViewGroup) paintings).getChildCount() > 0
                    ? ((ViewGroup) paintings).getChildAt(0) : null;
            return picture[0] != null;
        });
        picture[0].performClick();

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(LightBrowserActivity.class.getName(), opened.getComponent().getClassName());
        LightBrowserActivity browser = Robolectric.buildActivity(LightBrowserActivity.class, opened).setup().get();
        View root = browser.findViewById(R.id.light_browser_root);
        BangumiTestSupport.layout(root);

        PaintingBrowserFragment page = null;
        for (Fragment f : browser.getSupportFragmentManager().getFragments()) {
            if (f instanceof PaintingBrowserFragment) {
                page = (PaintingBrowserFragment) f;
            }
        }
        assertNotNull(page);
        ViewPager pictures = page.getView().findViewById(R.id.view_pager);
        assertEquals(2, pictures.getAdapter().getCount());
        TextView counter = page.getView().findViewById(R.id.counter);
        assertEquals("1/2", counter.getText().toString());
        List<String> shown = new ArrayList<>();
        AppStart.texts(page.getView(), shown);
        assertTrue(shown.toString(), shown.contains("Ann"));
    }

    @Test
    public void aClipCardOpensTheClipsPage() throws Exception {
        api.answer("dynamic_svr/v1/dynamic_svr/get_hot_following_info.json",
                "{\"code\":0,\"data\":{\"has_more\":0,\"cards\":[" + clipCard(401) + "]}}");
        api.answer("dynamic_svr/v1/dynamic_svr/get_hot_topic_with_pic.json", "{\"code\":0,\"data\":{}}");
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("tab_name", app.getString(R.string.main_page_attentions));
        MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class, launch).setup().get();

        // the clip card in the feed
        View[] clip = new View[1];
        BangumiTestSupport.waitFor(() -> {
            RecyclerView list = findList(main.getSupportFragmentManager().getFragments());
            if (list == null) {
                return false;
            }
            BangumiTestSupport.layout(list);
            clip[0] = list.findViewById(R.id.video_cover);
            return clip[0] != null;
        });
        View card = clip[0];
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        card.performClick();

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(LightBrowserActivity.class.getName(), opened.getComponent().getClassName());
        LightBrowserActivity browser = Robolectric.buildActivity(LightBrowserActivity.class, opened).setup().get();
        BangumiTestSupport.layout(browser.findViewById(R.id.light_browser_root));

        Fragment page = null;
        for (Fragment f : browser.getSupportFragmentManager().getFragments()) {
            if (f instanceof app.player.VideoClipFragment) {
                page = f;
            }
        }
        assertNotNull(page);
        List<String> shown = new ArrayList<>();
        AppStart.texts(page.getView(), shown);
        assertTrue(shown.toString(), shown.contains("Bo"));
        assertTrue(shown.toString(), shown.toString().contains("a short clip"));
    }

    private static RecyclerView findList(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f.getView() != null) {
                View list = f.getView().findViewById(R.id.list);
                if (list instanceof RecyclerView) {
                    return (RecyclerView) list;
                }
            }
            RecyclerView child = findList(f.getChildFragmentManager().getFragments());
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
