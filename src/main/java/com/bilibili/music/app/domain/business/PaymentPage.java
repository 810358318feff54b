/*
 * JSON model of the purchase page: sellable songs and cards with goods and SKU ids, prices and
 * limits, plus a note and a rights link.
 */
package com.bilibili.music.app.domain.business;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

@Keep
public class PaymentPage {
    /**
     * Read from the JSON key song.
     */
    @JSONField(name = "song")
    public List<SoldAudio> soldAudios = new ArrayList<>();

    /**
     * limit and is_virtual stay as raw strings here, as in SoldAudio; nothing parses them.
     */
    public List<Card> cards = new ArrayList<>();
    public String note;
    public String rights_url;


    @Keep
    public static class SoldAudio {

        public long goods_id;
        public String name;
        public int price;
        public long sku_id;
        public String limit;
        public String is_virtual;
    }

    @Keep
    public static class Card {

        public long goods_id;
        public int price;
        public long sku_id;
        public String name;
        public String limit;
        public String img;
        public String is_virtual;
    }
}
