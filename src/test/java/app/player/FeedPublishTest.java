package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.bplus.following.publish.view.FollowingPublishActivity;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.biliid.utils.BiliIdManager;
import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.MainActivityV2;

/**
 * The signed-in Following feed and what is posted from it: a dynamic with a text and a picture
 * (the picture goes up through the publish page's uploader, then the dynamic with its address,
 * which the feed then shows),
 * and a repost of a feed card from its repost editor, which the card then counts.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedPublishTest {
    private static final String DYN = "/dynamic_svr/v1/dynamic_svr/";

    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    private ApiServer server;
    private ActivityController<MainActivityV2> main;

    /** The main screen leaves, so its tracked pages don't stay shown for the tests after this one. */
    @After
    public void closeMain() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    private FeedFragment openFeed() throws Exception {
        api.answer("dynamic_svr/v1/dynamic_svr/check_user_enable.json", "{\"code\":0,\"data\":{\"result\":0}}");
        server = api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        DeviceIdFacade.reset(new BiliIdManager.Delegate() {
            public Context getContext() { return app; }
            public int getAppId() { return 1; }
            public int getBuildCode() { return 1; }
            public String getAppKey() { return "1.0"; }
            public boolean isDebug() { return false; }
            public String getMachineId() { return ""; }
            public String getBuvid() { return "test"; }
            public long getTimestamp() { return 0; }
            public String getPackageList() { return null; }
            public String getAccessKey() { return null; }
            public SkipConfig getDeviceInfo() { return new SkipConfig.Builder().build(); }
            public String getDeviceId() { return app.getPackageName(); }
        });
        BiliAccount.get(app).loginWithExtras("viewer", "secret", new HashMap<String, String>());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("tab_name", app.getString(R.string.main_page_attentions));
        main = Robolectric.buildActivity(MainActivityV2.class, launch).setup();
        BangumiTestSupport.waitFor(() -> find(main.get().getSupportFragmentManager().getFragments()) != null);
        FeedFragment feed = find(main.get().getSupportFragmentManager().getFragments());
        // the hot tab shows first; the user swipes to the dynamics of those followed
        ((ViewPager) feed.getParentFragment().getView().findViewById(AppResources8.ViewIds.pager)).setCurrentItem(1);
        BangumiTestSupport.waitFor(feed::getUserVisibleHint);
        return feed;
    }

    /** Accepts the posting rules that the publish button asks for first. */
    private static void publish(FollowingPublishActivity page, String text) {
        ((EditText) page.findViewById(R.id.following_edit)).setText(text);
        page.findViewById(R.id.publish_bt).performClick();
        Intent rules = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(rules, Activity.RESULT_OK, null);
    }

    private static List<String> shown(FeedFragment feed) {
        RecyclerView list = feed.getView().findViewById(R.id.list);
        BangumiTestSupport.layout(list);
        return AppStart.texts(list, new ArrayList<>());
    }

    @Test
    public void aTextWithAPictureIsPostedThroughTheUploader() throws Exception {
        api.answer("dynamic_svr/v1/dynamic_svr/upload_following_images.json",
                "{\"code\":0,\"data\":{\"image_url\":\"http://i0.hdslb.com/bfs/album/cat.png\",\"image_width\":\"20\",\"image_height\":\"10\"}}");
        FeedFragment feed = openFeed();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = new File(api.getRoot(), "cat.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // as the picture chooser hands its pick to the publish page
        Bundle extras = new Bundle();
        ArrayList<ImageMedia> pictures = new ArrayList<>();
        pictures.add(new ImageMedia("1", picture.getPath()));
        extras.putParcelableArrayList("key_images", pictures);
        Router.getGlobal().withContext(feed.getActivity()).withExtras(extras).open("activity://following/publish");
        Intent intent = shadowOf(feed.getActivity()).getNextStartedActivity();
        publish(Robolectric.buildActivity(FollowingPublishActivity.class, intent).setup().get(), "my cat");

        BangumiTestSupport.waitFor(() -> !server.posted(DYN + "publish_image_following").isEmpty());
        assertEquals(1, server.posted(DYN + "upload_following_images").size());
        Map<String, String> posted = server.posted(DYN + "publish_image_following").get(0);
        assertTrue(posted.toString(), posted.get("pic_list").contains("http://i0.hdslb.com/bfs/album/cat.png"));
        assertEquals("my cat", posted.get("description"));
        feed.onRefresh(); // the user pulls the list down: the posted dynamic is at its top
        BangumiTestSupport.waitFor(() -> shown(feed).contains("my cat"));
    }

    @Test
    public void aFeedCardIsRepostedAndTheFeedCountsTheRepost() throws Exception {
        String card = "{\"user\":{\"uid\":7,\"uname\":\"Ann\"},\"item\":{\"content\":\"first post\"}}";
        api.answer("dynamic_svr/v1/dynamic_svr/get_new_following_info.json", "{\"code\":0,\"data\":{\"has_more\":0,\"cards\":["
                + "{\"desc\":{\"uid\":7,\"type\":4,\"dynamic_id\":301,\"like\":5,\"comment\":3,\"repost\":0,\"timestamp\":1600000000,"
                + "\"user_profile\":{\"info\":{\"uid\":7,\"uname\":\"Ann\"}}},\"card\":" + com.alibaba.fastjson.JSON.toJSONString(card) + "}]}}");
        api.answer("dynamic_svr/v1/dynamic_svr/repost_following.json", "{\"code\":0,\"data\":{\"result\":0,\"dynamic_id\":904}}");
        FeedFragment feed = openFeed();
        RecyclerView list = feed.getView().findViewById(R.id.list);
        feed.onRefresh(); // the user pulls the list down
        BangumiTestSupport.waitFor(() -> shown(feed).contains("first post"));
        assertFalse(shown(feed).contains("1"));
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            row = list.getChildAt(i).findViewById(R.id.card_repost);
        }
        row.performClick();
        Intent intent = shadowOf(feed.getActivity()).getNextStartedActivityForResult().intent;
        FollowingPublishActivity page = Robolectric.buildActivity(FollowingPublishActivity.class, intent).setup().get();
        publish(page, "look at this");

        BangumiTestSupport.waitFor(() -> !server.posted(DYN + "repost_following").isEmpty());
        Map<String, String> posted = server.posted(DYN + "repost_following").get(0);
        assertEquals("look at this", posted.get("content"));
        assertEquals("301", posted.get("dyn_id"));
        BangumiTestSupport.waitFor(page::isFinishing);
        shadowOf(feed.getActivity()).receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        BangumiTestSupport.waitFor(() -> shown(feed).contains("1"));
    }

    private static FeedFragment find(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof FeedFragment && f.getView() != null) {
                return (FeedFragment) f;
            }
            FeedFragment child = find(f.getChildFragmentManager().getFragments());
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
