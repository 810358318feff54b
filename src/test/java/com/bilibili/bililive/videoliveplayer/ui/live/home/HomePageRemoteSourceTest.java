package com.bilibili.bililive.videoliveplayer.ui.live.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bilibili.base.BiliContext;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage;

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
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import apiserver.ApiServer;
import app.player.HttpClientHolder;

/** The live home's page comes from the live API, its modules in their place order, a card's pendants with it. */
@RunWith(RobolectricTestRunner.class)
public class HomePageRemoteSourceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        File data = folder.newFolder("data");
        new File(data, "live").mkdirs();
        Files.write(new File(data, "live/getLiveHomePageData.json").toPath(), ("{\"code\":0,\"data\":{\"is_tianma\":1,"
                + "\"room_list\":[{\"module_info\":{\"id\":3,\"title\":\"Recommended\",\"type\":6,\"sort\":3},"
                + "\"list\":[{\"roomid\":2001,\"title\":\"Piano\"},{\"roomid\":2002,\"title\":\"Chess\","
                + "\"pendent_list\":[{\"content\":\"Top 10\",\"color\":\"#FB7299\",\"position\":1}]}]}],"
                + "\"banner\":[{\"module_info\":{\"id\":1,\"sort\":1},\"list\":[{\"roomid\":1001}]}],"
                + "\"my_idol\":[{\"module_info\":{\"id\":2,\"sort\":2},\"extra_info\":{\"attention_count\":5}}]}}")
                .getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stop() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void theHomePageListsItsModulesInTheirOrder() throws Exception {
        AtomicReference<NorraRiaHomePage> page = new AtomicReference<>();
        new HomePageRemoteSource().fetchHomePage(1, 1, 0, new ResultCallback<NorraRiaHomePage>() {
            @Override
            public void onSuccess(NorraRiaHomePage result) {
                page.set(result);
            }

            @Override
            public void onError(Throwable e) {
                throw new AssertionError(e);
            }
        });
        for (int i = 0; i < 100 && page.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(page.get());
        assertEquals(1, page.get().tianMa);

        List<NorraRiaHomePage.ModuleUnit> modules = page.get().getSortedModuleList();
        assertEquals(3, modules.size());
        assertTrue(modules.get(0) instanceof NorraRiaHomePage.ModuleBanner);
        assertEquals(5, ((NorraRiaHomePage.ModuleAttentions) modules.get(1)).dynamicInfo.attentionCount);
        NorraRiaHomePage.ModuleRooms rooms = (NorraRiaHomePage.ModuleRooms) modules.get(2);
        assertEquals("Recommended", rooms.moduleInfo.title);
        assertEquals(2002, rooms.getCardList().get(1).roomId);
        assertEquals("Top 10", rooms.getCardList().get(1).pendentList.get(0).content);
        assertEquals("Piano", rooms.getCardList().get(0).title);
    }
}
