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

/** An editors' section (bilibili://pgc/module/fall/{wid}): its recommendations, a new one badged until opened. */
@RunWith(RobolectricTestRunner.class)
public class EditorRecommendFragmentTest {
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
    public void aSectionListsItsRecommendations() throws Exception {
        File data = folder.newFolder("data");
        File file = new File(data, "pgc/app/editor/recommend/fall.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("{\"code\":0,\"data\":[{\"id\":1,\"cursor\":5,\"cover\":\"\",\"link\":\"bilibili://pgc/season/3\","
                + "\"title\":\"Cinema\",\"desc\":\"Films\",\"is_new\":true}]}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        BiliContext.attach(RuntimeEnvironment.getApplication());
        Fresco.initialize(RuntimeEnvironment.getApplication());
        Router.getGlobal().attach(RuntimeEnvironment.getApplication());

        Intent intent = BangumiRouter2.INSTANCE.resolveIntent(RuntimeEnvironment.getApplication(), Uri.parse("bilibili://pgc/module/fall/26?title=Weekend"));
        BangumiSingleFragmentActivity page = Robolectric.buildActivity(BangumiSingleFragmentActivity.class, intent).setup().get();
        RecyclerView list = ((EditorRecommendFragment) page.getSupportFragmentManager().getFragments().get(0)).getRecyclerView();
        // the first page shows (a short page asks for the next one as the list reaches its end)
        waitFor(() -> list.getAdapter().getItemCount() >= 2);
        Map<String, String> asked = server.requested("/pgc/app/editor/recommend/fall").get(0);
        assertEquals("26", asked.get("wid"));
        assertEquals("0", asked.get("cursor"));
        assertEquals("Weekend", page.getTitle().toString());

        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View item = list.getChildAt(0);
        assertEquals("Cinema", ((TextView) item.findViewById(R.id.title)).getText().toString());
        assertEquals("Films", ((TextView) item.findViewById(R.id.content)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.badge).getVisibility());
        item.performClick();
        assertEquals(View.GONE, item.findViewById(R.id.badge).getVisibility());
    }

    @Test
    public void aTitleWithAPercentSignOpensTheSection() throws Exception {
        server = ApiServer.start(0, folder.newFolder("data"));
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        BiliContext.attach(RuntimeEnvironment.getApplication());
        Fresco.initialize(RuntimeEnvironment.getApplication());
        Router.getGlobal().attach(RuntimeEnvironment.getApplication());

        Intent intent = BangumiRouter2.INSTANCE.resolveIntent(RuntimeEnvironment.getApplication(), Uri.parse("bilibili://pgc/module/fall/26?title=100%25%20Films"));
        BangumiSingleFragmentActivity page = Robolectric.buildActivity(BangumiSingleFragmentActivity.class, intent).setup().get();
        assertEquals("100% Films", page.getTitle().toString());
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
