package com.bilibili.biligame.api.call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameApiService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;
import app.player.ApiServiceFactory;
import app.player.HttpClientHolder;

/** The game center's calls hand a cache callback the kept answer first, then the network's. */
@RunWith(RobolectricTestRunner.class)
public class GiftInfosCallTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private File answer;

    @Before
    public void startServer() throws Exception {
        answer = new File(folder.getRoot(), "game/center/h5/user/notify/status.json");
        answer.getParentFile().mkdirs();
        server = ApiServer.start(0, folder.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    private List<String> load(int status, boolean cacheReadable) throws Exception {
        Files.write(answer.toPath(), ("{\"code\":0,\"data\":" + status + "}").getBytes(StandardCharsets.UTF_8));
        GiftInfosCall<BiligameApiResponse<Integer>> call =
                ApiServiceFactory.createService(BiligameApiService.class).getNotifyStatus();
        call.setCacheReadable(cacheReadable);
        final List<String> got = new ArrayList<>();
        call.enqueue(new SimpleBiliGameApiCallback<Integer>() {
            @Override
            public void onDataReceived(Integer data, boolean isCache) {
                got.add((isCache ? "cache " : "network ") + data);
            }

            @Override
            public void onErrorReceived(Throwable t, boolean isCache) {
                got.add("error " + t);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while ((got.isEmpty() || got.get(got.size() - 1).startsWith("cache")) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got;
    }

    @Test
    public void theKeptAnswerComesFirstUnlessTheCallerTurnsReadingOff() throws Exception {
        assertEquals(Arrays.asList("network 1"), load(1, true));
        assertEquals(Arrays.asList("cache 1", "network 2"), load(2, true));
        assertEquals(Arrays.asList("network 3"), load(3, false));
    }
}
