package com.bilibili.pegasus.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.pegasus.api.modelv2.LargeCoverV1Item;
import com.bilibili.pegasus.api.modelv2.ThreePicV1Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A feed card is read into the model of its card_type, with its view and goto types; a type with no model gives none. */
@RunWith(RobolectricTestRunner.class)
public class CardParserTest {

    private static Object parse(String json) {
        JSONObject card = JSON.parseObject(json);
        return CardParserKt.parseItem(card, card.getString("card_type").hashCode());
    }

    @Test
    public void readsCardsIntoTheirModels() {
        LargeCoverV1Item big = (LargeCoverV1Item) parse("{\"card_type\":\"large_cover_v1\",\"card_goto\":\"av\","
                + "\"title\":\"Big\",\"can_play\":1,\"cover_badge\":\"Hot\",\"top_rcmd_reason_style\":{\"text\":\"Picked\"},"
                + "\"left_cover_badge_style\":{\"text\":\"Live\",\"icon_bg_url\":\"http://127.0.0.1/bg.png\"}}");
        assertEquals("large_cover_v1".hashCode(), big.viewType);
        assertEquals("av".hashCode(), big.cardGotoType);
        assertEquals(1, big.canPlay);
        assertEquals("Hot", big.coverBadge);
        assertEquals("Picked", big.topRcmdReason.text);
        assertTrue(big.coverLeftBadge.isValidLiveTag());

        ThreePicV1Item pics = (ThreePicV1Item) parse("{\"card_type\":\"three_pic_v1\",\"title\":\"Pics\","
                + "\"covers\":[\"a\",\"b\",\"c\"],\"avatar\":{\"cover\":\"face\"}}");
        assertEquals(3, pics.covers.size());
        assertEquals("face", pics.getAvatar().cover);

        assertNull(parse("{\"card_type\":\"no_such_card\",\"title\":\"Dropped\"}"));
    }
}
