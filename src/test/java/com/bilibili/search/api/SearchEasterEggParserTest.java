package com.bilibili.search.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The easter eggs kept for download: whole entries of a known type only, and none from an error answer. */
@RunWith(RobolectricTestRunner.class)
public class SearchEasterEggParserTest {

    private static SearchEasterEggConfig parse(String json) throws Exception {
        return new SearchEasterEggParser(720, 1280)
                .parseResponse(ResponseBody.create(MediaType.parse("application/json"), json));
    }

    @Test
    public void keepsWholeEntriesOfKnownTypes() throws Exception {
        SearchEasterEggConfig config = parse("{\"code\":0,\"ver\":\"7\",\"data\":["
                + "{\"id\":1,\"size\":10,\"url\":\"http://x/a.mp4\",\"name\":\"a\",\"hash\":\"h\",\"type\":\"MOV\"},"
                + "{\"id\":2,\"size\":10,\"url\":\"http://x/b.mp4\",\"name\":\"b\",\"type\":\"mov\"},"
                + "{\"id\":3,\"size\":10,\"url\":\"http://x/c.gif\",\"name\":\"c\",\"hash\":\"h\",\"type\":\"gif\"},"
                + "{\"id\":0,\"size\":10,\"url\":\"http://x/d.mp4\",\"name\":\"d\",\"hash\":\"h\",\"type\":\"mov\"}]}");

        assertEquals("7", config.version);
        assertEquals(1, config.list.size());
        assertEquals(1, config.list.get(0).id);
        assertEquals("http://x/a.mp4", config.list.get(0).url);
        // an error answer keeps its code and no list
        SearchEasterEggConfig failed = parse("{\"code\":-400,\"message\":\"bad\",\"data\":[]}");
        assertEquals(-400, failed.code);
        assertNull(failed.list);
    }
}
