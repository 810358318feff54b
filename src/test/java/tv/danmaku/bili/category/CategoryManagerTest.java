package tv.danmaku.bili.category;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.player.HttpClientHolder;
import apiserver.ApiServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The region tree that the category screens read: loaded from the region index, then kept. */
@RunWith(RobolectricTestRunner.class)
public class CategoryManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        File dir = new File(folder.getRoot(), "x/v2/region");
        dir.mkdirs();
        Files.write(new File(dir, "index.json").toPath(), ("{\"code\":0,\"data\":["
                + "{\"tid\":1,\"name\":\"Animation\",\"config\":[{\"scenes_name\":\"Search\"}],"
                + "\"children\":[{\"tid\":24,\"name\":\"MAD\"},{\"tid\":25,\"name\":\"MMD\"}]},"
                + "{\"tid\":3,\"name\":\"Music\",\"config\":[{\"scenes_name\":\"home\"}]},"
                + "{\"tid\":13,\"name\":\"Bangumi\"}]}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, folder.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void regionsLoadFromTheIndexAndAnswerTheLookups() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(3, CategoryManager.getRegion(context).getChildren().size());

        CategoryMeta music = CategoryManager.getCategoryChild(context, 3);
        assertEquals("Music", music.mTypeName);
        // a copy: changing it leaves the loaded tree as it was
        music.mTypeName = "changed";
        assertEquals("Music", CategoryHelper.getCategory(context, 3).mTypeName);
        assertEquals("MMD", CategoryManager.getCategoryChild(context, 25).mTypeName);
        assertNull(CategoryManager.getCategoryChild(context, 99));

        assertArrayEquals(new int[]{24, 25}, CategoryManager.getChildTids(1));
        assertNull(CategoryManager.getChildTids(3));

        // the sense matches whatever its case; regions without senses drop out
        List<CategoryMeta> search = CategoryManager.filterBySenseName(context, "search");
        assertEquals(1, search.size());
        assertEquals(1, search.get(0).mTid);
        assertTrue(CategoryManager.filterBySenseName(context, "").isEmpty());
        assertEquals(3, CategoryManager.getRegion(context).getChildren().size());
        assertNotSame(CategoryManager.getRegion(context), CategoryManager.getRegion(context).clone());

        // the saved copy answers once the server is gone
        assertTrue(new File(context.getFilesDir(), "data/region3.json").isFile());
    }
}
