package com.bilibili.lib.blconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import com.bilibili.lib.foundation.Foundation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
public class BLConfigTest {

    private static byte[] zip(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("data.json"));
            zip.write(text.getBytes("UTF-8"));
        }
        return out.toByteArray();
    }

    private static Response answer(Request request, int code, byte[] body, String header) {
        Response.Builder b = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code).message("")
                .body(ResponseBody.create(MediaType.parse("application/octet-stream"), body));
        if (header != null) b.header("CONFIG-V", header);
        return b.build();
    }

    /**
     * A response naming a newer config version makes the worker fetch that version's index and
     * data from the CDN (answered here) and the values become readable.
     */
    @Test
    public void aNewerVersionInAResponseIsFetchedAndRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Foundation.init(app, app.getSharedPreferences("foundation", Context.MODE_PRIVATE), new Foundation.Configuration2(0));
        byte[] data = zip("{\"search.hint\":\"hello\",\"rate\":\"30\"}");
        String index = "{\"v\":5,\"p\":\"android\",\"version\":{\"default\":{\"m\":\""
                + ByteString.of(data).md5().hex().toUpperCase() + "\",\"u\":\"http://cdn.test/data.zip\",\"v\":\"7\"}}}";
        byte[] indexZip = zip(index);
        OkHttpClient cdn = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request r = chain.request();
            String url = r.url().toString();
            if (url.endsWith("/prod/master_5.zip")) return answer(r, 200, indexZip, null);
            if (url.equals("http://cdn.test/data.zip")) return answer(r, 200, data, null);
            return answer(r, 404, new byte[0], null);
        }).build();
        // another test class of this JVM may have set up the shared config first: start from none
        java.lang.reflect.Field shared = BLConfig.class.getDeclaredField("instance");
        shared.setAccessible(true);
        shared.set(null, null);
        BLConfig.init(null, () -> "device", () -> "wifi", () -> cdn);
        ConfigValue<String> config = BLConfig.requireValueConfig();
        assertEquals("none", config.get("search.hint", "none"));

        OkHttpClient api = new OkHttpClient.Builder().addInterceptor(BLConfig.requireInstance().getInterceptor())
                .addInterceptor(chain -> {
                    assertEquals("prod", chain.request().header("env"));
                    return answer(chain.request(), 200, new byte[0], "5");
                }).build();
        api.newCall(new Request.Builder().url("http://api.test/x").build()).execute().close();

        long end = System.currentTimeMillis() + 10000;
        while (config.getVersion() != 5 && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(5, config.getVersion());
        assertEquals("hello", config.get("search.hint", "none"));
        assertEquals("30", config.get("rate", null));
        // No AB data: every flag is off.
        assertFalse(BLConfig.requireEnabledConfig().get("ff_anything", true));
    }
}
