package com.bilibili.bangumi.ui.page.seasonlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** The past quarters (bilibili://pgc/quarter/list): each quarter's header and its seasons' cards. */
@RunWith(RobolectricTestRunner.class)
public class SeasonListFragmentTest {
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
    public void theQuarterListShowsEachQuartersSeasons() throws Exception {
        File data = folder.newFolder("data");
        File file = new File(data, "pgc/app/season/list/previous.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("{\"code\":0,\"data\":[{\"year\":2019,\"season\":4,\"scheme\":\"bilibili://pgc/season/list\","
                + "\"list\":[{\"season_id\":\"3\",\"title\":\"Rain\",\"cover\":\"\",\"is_finish\":true,\"total_count\":\"12\"}]}]}")
                .getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        BiliContext.attach(RuntimeEnvironment.getApplication());
        // Fresco, whose native libraries the app would look for in its own folder
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = folder.getRoot().getPath();
        Fresco.initialize(RuntimeEnvironment.getApplication());

        Intent intent = BangumiRouter2.INSTANCE.resolveIntent(RuntimeEnvironment.getApplication(), Uri.parse("bilibili://pgc/quarter/list"));
        BangumiSingleFragmentActivity page = Robolectric.buildActivity(BangumiSingleFragmentActivity.class, intent).setup().get();
        RecyclerView list = ((SeasonListFragment) page.getSupportFragmentManager().getFragments().get(0)).getRecyclerView();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals("往季新番", page.getTitle().toString());
        assertEquals("2019年4月", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        View card = list.getChildAt(1);
        assertEquals("Rain", ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertEquals("全12话", ((TextView) card.findViewById(R.id.newest_ep)).getText().toString());
        card.performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(BangumiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("season_id"));
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
