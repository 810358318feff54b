package com.bilibili.lib.media.resolver.resolve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.media.resolver.exception.ResolveMediaSourceException;
import com.bilibili.lib.media.resolver.params.ResolveMediaResourceParams;
import com.bilibili.lib.media.resolver.params.ResolveResourceExtra;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;

import org.json.JSONObject;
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
import java.util.Map;

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import tv.danmaku.bili.utils.MediaResolverInitializer;

/** A video resolved into its play indexes through the resolver's provider and the playurl API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MediaResolveProviderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private File playurl;

    @Before
    public void startServer() throws Exception {
        File data = folder.newFolder("data");
        playurl = new File(data, "x/playurl.json");
        playurl.getParentFile().mkdirs();
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        MediaResolverInitializer.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        BiliConfig.setProvider(null);
        server.stop();
    }

    private MediaResource resolve(int quality) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ResolveMediaResourceParams params = new ResolveMediaResourceParams(10001, quality, null, "vupload", false, 0, 0);
        ResolveResourceExtra extra = new ResolveResourceExtra();
        extra.setAvid(10001);
        MediaResource resource = new MediaResource();
        resource.fromJson(new JSONObject(ResolveApi.resolveMediaResource2(context, params, null, extra)));
        return resource;
    }

    private void serve(String video) throws Exception {
        Files.write(playurl.toPath(), ("{\"code\":0,\"data\":{\"10001\":" + video + "}}").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void resolvesTheAskedQualityAndListsTheOthers() throws Exception {
        serve("{\"timelength\":60000,\"accept_format\":\"flv720,flv480\",\"accept_description\":[\"720P\",\"480P\"],"
                + "\"accept_quality\":[64,32],\"durl\":{"
                + "\"64\":[{\"order\":1,\"length\":60000,\"size\":2000,\"url\":\"http://video.invalid/10001/64.flv\"}],"
                + "\"32\":[{\"order\":1,\"length\":60000,\"size\":1000,\"url\":\"http://video.invalid/10001/32.flv\"}]}}");

        MediaResource resource = resolve(32);
        assertEquals(2, resource.getPlayIndexCount());
        assertEquals(32, resource.getQuality());
        PlayIndex index = resource.getPlayIndex();
        assertEquals("lua.flv480.bili2api.32", index.typeTag);
        assertEquals("http://video.invalid/10001/32.flv", index.getFirstUrl());
        assertFalse(resource.vodIndex.videoList.get(0).isResolved);

        // switching quality resolves the other one's own segments
        assertEquals("http://video.invalid/10001/64.flv", resolve(64).getPlayIndex().getFirstUrl());
    }

    @Test
    public void anUnknownVideoComesBackAsTheResolveError() throws Exception {
        try {
            Files.write(playurl.toPath(), "{\"code\":0,\"data\":{}}".getBytes(StandardCharsets.UTF_8));
            resolve(0);
            fail();
        } catch (ResolveMediaSourceException.ResolveInvalidCodeException e) {
            assertEquals(-404, e.getInvalidCode());
        }
    }
}
