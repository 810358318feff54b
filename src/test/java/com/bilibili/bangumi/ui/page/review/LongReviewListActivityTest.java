package com.bilibili.bangumi.ui.page.review;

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

/** A work's long reviews (the site's /review/longlist/md{id} link): the pinned review first, then the rest. */
@RunWith(RobolectricTestRunner.class)
public class LongReviewListActivityTest {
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
    public void theLongReviewLinkListsTheWorksReviewsPinnedFirst() throws Exception {
        File data = folder.newFolder("data");
        File file = new File(data, "pgc/review/long/list.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("{\"code\":0,\"data\":{\"total\":2,\"next\":\"k2\","
                + "\"top\":{\"review_id\":2,\"title\":\"Pinned\",\"content\":\"First\",\"author\":{\"uname\":\"Bo\",\"avatar\":\"\"}},"
                + "\"list\":[{\"review_id\":1,\"title\":\"Great\",\"content\":\"Long text\",\"likes\":3,"
                + "\"author\":{\"uname\":\"Ann\",\"avatar\":\"\"}},{\"review_id\":2,\"title\":\"Pinned\",\"content\":\"First\","
                + "\"author\":{\"uname\":\"Bo\",\"avatar\":\"\"}}]}}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        BiliContext.attach(RuntimeEnvironment.getApplication());
        // Fresco, whose native libraries the app would look for in its own folder
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = folder.getRoot().getPath();
        Fresco.initialize(RuntimeEnvironment.getApplication());

        Intent intent = BangumiRouter2.INSTANCE.resolveHttpIntent(RuntimeEnvironment.getApplication(), Uri.parse("https://www.bilibili.com/review/longlist/md28"));
        LongReviewListActivity page = Robolectric.buildActivity(LongReviewListActivity.class, intent).setup().get();
        RecyclerView list = ((ReviewListFragment) page.getSupportFragmentManager().getFragments().get(0)).getRecyclerView();
        // two reviews and the footer
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        Map<String, String> asked = server.requested("/pgc/review/long/list").get(0);
        assertEquals("28", asked.get("media_id"));
        assertEquals("", asked.get("cursor"));
        assertEquals("长评", page.getTitle().toString());

        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("Pinned", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        View second = list.getChildAt(1);
        assertEquals("Great", ((TextView) second.findViewById(R.id.title)).getText().toString());
        assertEquals("Ann", ((TextView) second.findViewById(R.id.name)).getText().toString());
        assertEquals("3", ((TextView) second.findViewById(R.id.like)).getText().toString());
        // a short last page with more reviews folded away links to the folded list
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.fold_layout).getVisibility());
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
