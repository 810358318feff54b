package com.bilibili.bangumi.ui.page.sponsor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.BangumiRouter2;
import app.player.HttpClientHolder;
import app.player.R;

import com.bilibili.bangumi.ui.page.detail.BangumiDetailActivity;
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
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** The seasons by sponsorship (the site's /bangumi/big link): a grid from the API, re-sorted by the filter row. */
@RunWith(RobolectricTestRunner.class)
public class SponsorRecommendFragmentTest {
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
    public void theSponsorLinkListsSeasonsAndTheFilterSortsThem() throws Exception {
        File data = folder.newFolder("data");
        File file = new File(data, "api/get_season_by_sponsor.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("{\"code\":0,\"result\":{\"pages\":1,\"list\":[{\"season_id\":\"5\",\"title\":\"Sky\","
                + "\"cover\":\"\",\"favorites\":1200,\"newest_ep_index\":\"12\",\"is_finish\":2,\"total_count\":\"12\"}]}}")
                .getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        BiliContext.attach(RuntimeEnvironment.getApplication());
        // Fresco, whose native libraries the app would look for in its own folder
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = folder.getRoot().getPath();
        Fresco.initialize(RuntimeEnvironment.getApplication());

        Intent intent = BangumiRouter2.INSTANCE.resolveHttpIntent(RuntimeEnvironment.getApplication(), Uri.parse("https://www.bilibili.com/bangumi/big"));
        BangumiSingleFragmentActivity page = Robolectric.buildActivity(BangumiSingleFragmentActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        View season = list.getChildAt(0);
        assertEquals("Sky", ((TextView) season.findViewById(R.id.title)).getText().toString());
        assertEquals("12话全", ((TextView) season.findViewById(R.id.update)).getText().toString());
        assertEquals("1200人追番", ((TextView) season.findViewById(R.id.text)).getText().toString());
        Map<String, String> first = server.requested("/api/get_season_by_sponsor").get(0);
        assertEquals("1", first.get("indexType"));
        assertEquals("0", first.get("order"));

        // the second order of the filter row: by update time, newest first
        ((ViewGroup) page.findViewById(R.id.filter_layout)).getChildAt(1).performClick();
        waitFor(() -> server.requested("/api/get_season_by_sponsor").size() == 2);
        Map<String, String> second = server.requested("/api/get_season_by_sponsor").get(1);
        assertEquals("2", second.get("indexType"));
        assertEquals("1", second.get("order"));
        assertEquals("1", second.get("page"));

        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(BangumiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5", detail.getStringExtra("season_id"));
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
