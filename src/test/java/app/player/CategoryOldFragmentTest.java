package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bilibili.bangumi.ui.widget.BangumiSingleFragmentActivity;
import com.bilibili.base.BiliContext;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** The seasons under a category tag (the site's /anime/category/{tag} link), titled by the tag. */
@RunWith(RobolectricTestRunner.class)
public class CategoryOldFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void theCategoryLinkListsTheTagsSeasons() throws Exception {
        File data = folder.newFolder("data");
        File file = new File(data, "api/get_season_by_tag.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("{\"code\":0,\"pages\":1,\"result\":{\"tag\":{\"tag_id\":12,\"tag_name\":\"Comedy\"},"
                + "\"list\":[{\"season_id\":\"7\",\"title\":\"Sun\",\"brief\":\"Warm\",\"favorites\":\"300\","
                + "\"pub_time\":\"2016-04-01 00:00:00\",\"is_finish\":true,\"total_count\":\"24\"}]}}")
                .getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        BiliContext.attach(RuntimeEnvironment.getApplication());
        Fresco.initialize(RuntimeEnvironment.getApplication());

        Intent intent = BangumiRouter2.INSTANCE.resolveHttpIntent(RuntimeEnvironment.getApplication(), Uri.parse("https://bangumi.bilibili.com/anime/category/12"));
        BangumiSingleFragmentActivity page = Robolectric.buildActivity(BangumiSingleFragmentActivity.class, intent).setup().get();
        waitFor(() -> "Comedy".equals(String.valueOf(page.getSupportActionBar().getTitle())));
        assertEquals("12", server.requested("/api/get_season_by_tag").get(0).get("tag_id"));

        RecyclerView list = ((CategoryOldFragment) page.getSupportFragmentManager().getFragments().get(0)).getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View season = list.getChildAt(0);
        assertEquals("Sun", text(season, R.id.title));
        assertEquals("Warm", text(season, R.id.flexible));
        assertEquals("300人订阅", text(season, R.id.follow_num));
        assertEquals("2016年04月", text(season, R.id.pub_time));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
