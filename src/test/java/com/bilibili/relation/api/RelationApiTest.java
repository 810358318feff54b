package com.bilibili.relation.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bilibili.api.BiliApiException;
import com.bilibili.okretro.ApiCallback;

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

import apiserver.ApiServer;
import app.player.HttpClientHolder;

/** The black list screen's requests, through the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RelationApiTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        File data = folder.newFolder("data");
        File blacks = new File(data, "x/relation/blacks.json");
        blacks.getParentFile().mkdirs();
        Files.write(blacks.toPath(), ("{\"code\":0,\"message\":\"0\",\"data\":{\"list\":["
                + "{\"mid\":7,\"uname\":\"seven\",\"mtime\":100},{\"mid\":8,\"uname\":\"eight\",\"mtime\":200}]}}")
                .getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void unblockingAndBlockingChangeTheBlackListThatIsReadLater() {
        Result<Void> removed = new Result<>();
        RelationApi.removeFromBlackList("key", 7, 81, removed);
        removed.await();
        assertNull(removed.error);
        Result<Void> added = new Result<>();
        RelationApi.addToBlackList("key", 9, 81, added);
        added.await();

        Result<AttentionList> list = new Result<>();
        RelationApi.getBlackList2("key", list);
        list.await();
        assertEquals(2, list.data.list.size());
        assertEquals("eight", list.data.list.get(0).uname);
        assertEquals(9, list.data.list.get(1).mid);
    }

    @Test
    public void anAnswerWithANonzeroCodeReachesOnErrorWithThatCode() {
        Result<Attention> result = new Result<>();
        RelationApi.getRelation2("key", 5, result);
        result.await();
        assertEquals(-404, ((BiliApiException) result.error).mCode);
    }

    static class Result<T> extends ApiCallback<T> {
        T data;
        Throwable error;
        boolean done;

        @Override
        public void onDataSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onError(Throwable t) {
            error = t;
            done = true;
        }

        void await() {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.yield();
            }
        }
    }
}
