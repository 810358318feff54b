package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.os.Parcel;

import com.bilibili.base.BiliContext;
import com.bilibili.okretro.GeneralResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import apiserver.ApiServer;
import tv.danmaku.biliplayer.api.model.InteractNode;

/** An interactive video's next node comes from the stein API whole: its stories, hidden variables and preload list. */
@RunWith(RobolectricTestRunner.class)
public class InteractNodeResolverTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        File data = folder.newFolder("data");
        new File(data, "x/stein").mkdirs();
        Files.write(new File(data, "x/stein/nodeinfo.json").toPath(), ("{\"code\":0,\"data\":{\"node_id\":12,"
                + "\"title\":\"Left door\",\"edges\":\"{}\","
                + "\"story_list\":[{\"node_id\":11,\"cid\":71,\"title\":\"Start\",\"is_current\":0,\"cover\":\"a.jpg\"},"
                + "{\"node_id\":12,\"cid\":72,\"title\":\"Left door\",\"is_current\":1,\"cover\":\"b.jpg\"}],"
                + "\"hidden_vars\":[{\"name\":\"courage\",\"value\":\"3\"}],"
                + "\"preload\":{\"video\":[{\"node_id\":13,\"cid\":73}]}}}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stop() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void theNextNodeParsesWithItsStoriesVariablesAndPreload() {
        Bundle bundle = new Bundle();
        bundle.putString("nodeid", "12");
        bundle.putLong("aid", 7);
        GeneralResponse<InteractNode> response =
                new InteractNodeResolver().fetchInteractNode(RuntimeEnvironment.getApplication(), bundle);
        assertNotNull(response);
        InteractNode node = response.data;
        assertEquals(12, node.getNodeid());
        assertEquals("Left door", node.getMStorys().get(1).getTitle());
        assertEquals(1, node.getMStorys().get(1).getCurrent());
        assertEquals("3", node.getHiddenvars().get(0).getValue());
        assertEquals(73, node.getPreloadInfo().getVideos().get(0).getCid());

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(node, 0);
        parcel.setDataPosition(0);
        InteractNode copy = parcel.readParcelable(InteractNode.class.getClassLoader());
        assertEquals(13, copy.getPreloadInfo().getVideos().get(0).getId());
        assertEquals("courage", copy.getHiddenvars().get(0).getName());
    }
}
