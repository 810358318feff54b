package com.bilibili.pegasus.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.pegasus.api.modelv2.AiConvergeItem;
import com.bilibili.pegasus.api.modelv2.AiConvergeList;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A converge page keeps the cards of its own types that have a title, each with its view type. */
@RunWith(RobolectricTestRunner.class)
public class AiConvergeParserTest {

    @Test
    public void keepsTitledCardsOfConvergeTypes() throws Exception {
        String json = "{\"code\":0,\"data\":{\"title\":\"Picks\",\"items\":["
                + "{\"card_type\":\"small_cover_v8\",\"card_goto\":\"av\",\"title\":\"One\"},"
                + "{\"card_type\":\"small_cover_v8\",\"title\":\" \"},"
                + "{\"card_type\":\"large_cover_v1\",\"title\":\"Other type\"},"
                + "{\"card_type\":\"introduction\",\"title\":\"About\"}]}}";
        GeneralResponse<AiConvergeList> res = new AiConvergeParser()
                .parseResponse(ResponseBody.create(MediaType.parse("application/json"), json));

        assertEquals("Picks", res.data.title);
        assertEquals(2, res.data.items.size());
        assertTrue(res.data.items.get(0) instanceof AiConvergeItem);
        assertEquals("small_cover_v8".hashCode(), res.data.items.get(0).viewType);
        assertEquals("av".hashCode(), res.data.items.get(0).cardGotoType);
        assertEquals("About", res.data.items.get(1).title);
        assertEquals("introduction".hashCode(), res.data.items.get(1).viewType);
    }

    @Test
    public void anErrorReplyWithNullDataKeepsItsCode() throws Exception {
        String json = "{\"code\":-404,\"message\":\"gone\",\"data\":null}";
        GeneralResponse<AiConvergeList> res = new AiConvergeParser()
                .parseResponse(ResponseBody.create(MediaType.parse("application/json"), json));

        assertEquals(-404, res.code);
        assertEquals("gone", res.message);
    }
}
