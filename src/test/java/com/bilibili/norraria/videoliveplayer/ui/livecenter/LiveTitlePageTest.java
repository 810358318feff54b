package com.bilibili.norraria.videoliveplayer.ui.livecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import apiserver.ApiServer;
import app.player.ScreenUtils;
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveTitleFactoryLevelView;
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveTitleProgressBar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The live center's title library: its link opens it, it lists the viewer's titles, a title is worn, and a title's upgrade opens the factory. */
@RunWith(RobolectricTestRunner.class)
public class LiveTitlePageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @After
    public void stop() {
        LiveCenterTestEnv.stop(server);
    }

    @Test
    public void theLibraryLinkListsTheTitlesAndWearsOne() throws Exception {
        File data = folder.newFolder("data");
        LiveCenterTestEnv.write(data, "live/getUserTitleList.json", "{\"code\":0,\"data\":{\"show_renew\":0,"
                + "\"list\":[{\"title\":\"owl\",\"name\":\"Night Owl\",\"activity\":\"Summer Night\",\"description\":\"Watch ten streams\","
                + "\"title_pic\":{\"id\":\"owl\",\"title_img\":\"\"},\"expire_time\":\"2027-01-01\",\"status\":0}],"
                + "\"more\":[]}}");
        server = LiveCenterTestEnv.start(data);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://live.bilibili.com/live/user-center/wearing-center/library"))
                .setClass(RuntimeEnvironment.getApplication(), LiveTitleActivityV2.class);
        LiveTitleActivityV2 page = Robolectric.buildActivity(LiveTitleActivityV2.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        assertNotNull(LiveCenterTestEnv.waitForText(root, "Night Owl"));
        assertNotNull(LiveCenterTestEnv.waitForText(root, "Summer Night"));

        // the row's wear button: the wear call reaches the API with the title's id
        LiveCenterTestEnv.waitForText(root, "Wear").performClick();
        for (int i = 0; i < 100 && server.posted("/live/wearTitle").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("owl", server.posted("/live/wearTitle").get(0).get("id"));
    }

    @Test
    public void aTitlesUpgradeOpensTheFactoryWithItsMaterials() throws Exception {
        File data = folder.newFolder("data");
        LiveCenterTestEnv.write(data, "live/getUserTitleList.json", "{\"code\":0,\"data\":{\"show_renew\":0,"
                + "\"list\":[{\"title\":\"12\",\"name\":\"Night Owl\",\"title_pic\":{\"id\":\"12\",\"title_img\":\"\"},"
                + "\"levels\":[0,100,300],\"score\":50,\"expire_time\":\"2027-01-01\",\"status\":1}],\"more\":[]}}");
        String badge = "{\"id\":\"12\",\"title_img\":\"\"}";
        LiveCenterTestEnv.write(data, "live/getTitleDetail.json", "{\"code\":0,\"data\":{\"tid\":\"12\",\"score\":50,"
                + "\"level\":[0,100,300],\"level_titles\":[" + badge + "," + badge + "," + badge + "],\"upgrade_score\":40,\"num\":1}}");
        LiveCenterTestEnv.write(data, "live/getTitleMaterials.json", "{\"code\":0,\"data\":["
                + "{\"id\":7,\"name\":\"Moon Stone\",\"img\":\"\",\"num\":3,\"score\":20}]}");
        server = LiveCenterTestEnv.start(data);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://live.bilibili.com/live/user-center/wearing-center/library"))
                .setClass(RuntimeEnvironment.getApplication(), LiveTitleActivityV2.class);
        LiveTitleActivityV2 page = Robolectric.buildActivity(LiveTitleActivityV2.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        LiveCenterTestEnv.waitForText(root, "Upgrade").performClick();

        // the factory loads the title's detail (by its id) and the materials, and offers to fuse them
        assertNotNull(LiveCenterTestEnv.waitForText(root, "Moon Stone"));
        assertNotNull(LiveCenterTestEnv.waitForText(root, "Fuse"));
        assertEquals("12", server.requested("/live/getTitleDetail").get(0).get("id"));
    }

    @Test
    public void aTitleWithNoExpiryShowsNoExpiryLine() throws Exception {
        File data = folder.newFolder("data");
        LiveCenterTestEnv.write(data, "live/getUserTitleList.json", "{\"code\":0,\"data\":{\"show_renew\":0,"
                + "\"list\":[{\"title\":\"owl\",\"name\":\"Night Owl\",\"activity\":\"Summer Night\",\"description\":\"Watch ten streams\","
                + "\"title_pic\":{\"id\":\"owl\",\"title_img\":\"\"},\"status\":0}],"
                + "\"more\":[]}}");
        server = LiveCenterTestEnv.start(data);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://live.bilibili.com/live/user-center/wearing-center/library"))
                .setClass(RuntimeEnvironment.getApplication(), LiveTitleActivityV2.class);
        LiveTitleActivityV2 page = Robolectric.buildActivity(LiveTitleActivityV2.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        TextView name = LiveCenterTestEnv.waitForText(root, "Night Owl");
        assertNotNull(name);

        // the title's row: its expiry line stays hidden rather than reading "Expires null"
        View row = name;
        while (row.findViewById(tv.danmaku.bili.R.id.expire_time) == null) {
            row = (View) row.getParent();
        }
        assertEquals(View.GONE, row.findViewById(tv.danmaku.bili.R.id.expire_time).getVisibility());
    }

    @Test
    public void theFactorysExperienceBarDrawsFiveLevels() {
        // five levels make four segments, one per fill ratio
        LiveTitleFactoryLevelView bar = new LiveTitleFactoryLevelView(RuntimeEnvironment.getApplication());
        bar.setLevel(150, new long[]{0, 100, 300, 600, 1000});
        bar.layout(0, 0, 400, 100);
        bar.draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void theFactorysLevelStripGivesEachBadgeItsWidth() {
        Context context = RuntimeEnvironment.getApplication();
        LiveTitleProgressBar strip = new LiveTitleProgressBar(context);
        strip.setData(1, 3);
        assertEquals(ScreenUtils.dpToPx(context, 66f), strip.getChildAt(0).getLayoutParams().width);
    }
}
