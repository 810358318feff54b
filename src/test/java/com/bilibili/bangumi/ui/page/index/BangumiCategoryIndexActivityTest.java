package com.bilibili.bangumi.ui.page.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.player.BangumiRouter;
import app.player.HttpClientHolder;
import app.player.R;

import com.bilibili.bangumi.ui.page.detail.BangumiDetailActivity;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Router;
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

/** A season type's index (the movie index of the movie home): its seasons from the index API. */
@RunWith(RobolectricTestRunner.class)
public class BangumiCategoryIndexActivityTest {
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
    public void theMovieIndexListsMoviesThatOpenTheirPage() throws Exception {
        File data = folder.newFolder("data");
        File file = new File(data, "pgc/season/index/result.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("{\"code\":0,\"data\":{\"has_next\":false,\"list\":[{\"season_id\":9,\"title\":\"Wind\","
                + "\"cover\":\"\",\"index_show\":\"全1话\"}]}}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        BiliContext.attach(RuntimeEnvironment.getApplication());
        // Fresco, whose native libraries the app would look for in its own folder
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = folder.getRoot().getPath();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        Router.getGlobal().attach(RuntimeEnvironment.getApplication());
        // ModuleBangumi's route, until its table builds
        Router.getGlobal().register("bilibili://pgc/common/index", BangumiCategoryIndexActivity.class);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BangumiRouter.openPgcIndex(host, "movie");
        Intent opened = shadowOf(host).getNextStartedActivity();
        BangumiCategoryIndexActivity page = Robolectric.buildActivity(BangumiCategoryIndexActivity.class, opened).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        Map<String, String> asked = server.requested("/pgc/season/index/result").get(0);
        assertEquals("2", asked.get("season_type"));
        assertEquals("1", asked.get("page"));

        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View movie = list.getChildAt(0);
        assertEquals("Wind", ((TextView) movie.findViewById(R.id.title)).getText().toString());
        assertEquals("全1话", ((TextView) movie.findViewById(R.id.update)).getText().toString());
        movie.performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(BangumiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("9", detail.getStringExtra("season_id"));
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
