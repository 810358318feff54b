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
import app.player.AppDebug;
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
        AppDebug.setDebug(false);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    private GiftInfosCall<BiligameApiResponse<Integer>> call(String body) throws Exception {
        Files.write(answer.toPath(), body.getBytes(StandardCharsets.UTF_8));
        return ApiServiceFactory.createService(BiligameApiService.class).getNotifyStatus();
    }

    private static void await(List<String> got) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while ((got.isEmpty() || got.get(got.size() - 1).startsWith("cache")) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<String> load(int status, boolean cacheReadable) throws Exception {
        GiftInfosCall<BiligameApiResponse<Integer>> call = call("{\"code\":0,\"data\":" + status + "}");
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
        await(got);
        return got;
    }

    private List<String> list(String body, final boolean handlerFails) throws Exception {
        final List<String> got = new ArrayList<>();
        GiftInfosCall<BiligameApiResponse<Integer>> call = call(body);
        call.setCacheReadable(false);
        call.enqueue(new GameListCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                if (handlerFails) {
                    throw new IllegalStateException("handler " + data);
                }
                got.add("network " + data);
            }

            @Override
            public void onCacheSuccess(Integer data) {
                got.add("cache " + data);
            }

            @Override
            public void onFailure(Throwable t) {
                got.add("error " + t.getClass().getSimpleName());
            }

            @Override
            public void onHandlerError(Throwable t) {
                got.add("handler error " + t.getMessage());
            }
        });
        await(got);
        return got;
    }

    @Test
    public void theKeptAnswerComesFirstUnlessTheCallerTurnsReadingOff() throws Exception {
        assertEquals(Arrays.asList("network 1"), load(1, true));
        assertEquals(Arrays.asList("cache 1", "network 2"), load(2, true));
        assertEquals(Arrays.asList("network 3"), load(3, false));
    }

    /** Also runs the debug log of the answer, which has no Call to read the URL from. */
    @Test
    public void aListHearsAFailedAnswerAsAnErrorAndItsOwnFaultApart() throws Exception {
        AppDebug.setDebug(true);
        assertEquals(Arrays.asList("network 4"), list("{\"code\":0,\"data\":4}", false));
        assertEquals(Arrays.asList("error ServerErrorException"), list("{\"code\":-1,\"message\":\"no\"}", false));
        assertEquals(Arrays.asList("handler error handler 5"), list("{\"code\":0,\"data\":5}", true));
    }
}
