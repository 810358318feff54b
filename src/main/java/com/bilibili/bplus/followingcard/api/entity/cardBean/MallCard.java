/*
 * Maps a mall goods card: raw cardData and indexData entries plus a list of goods under "list",
 * and joins the goods' item ids into a comma-separated string.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class MallCard {

    @JSONField(name = "cardData")
    @Nullable
    public List<MallInfo> cardData;

    @JSONField(name = "indexData")
    public @Nullable String mallIndex;

    @JSONField(name = "list")
    @Nullable
    public List<MallInfo> mallInfos;

    /**
     * This getter and the setter below read and write mallInfos, the field bound to "list", not
     * the cardData field.
     */
    @Nullable
    public List<MallInfo> getCardData() {
        return mallInfos;
    }

    public void setCardData(@Nullable List<MallInfo> cardData) {
        this.mallInfos = cardData;
    }

    /**
     * Returns "" for a null or empty list; otherwise ids in list order, e.g. items 11, 22, 33 give
     * "11,22,33".
     */
    public String getGoodsId(){
        if(mallInfos == null || mallInfos.isEmpty()){
            return "";
        }
        StringBuilder ids = new StringBuilder();
        int index = 0;
        for(MallInfo info : mallInfos){
            // The counter adds a comma before every id except the first, so there is no leading or
            // trailing comma.
            if(index != 0){
                ids.append(",");
            }
            index ++;
            ids.append(info.itemsId);
        }
        return ids.toString();
    }

    @Keep
    public static class MallInfo {
        @Nullable
        public String name;
        @Nullable
        public double price;
        @Nullable
        public String jumpLinkDesc;
        @Nullable
        public String img;
        @Nullable
        public String brief;
        @Nullable
        public String jumpLink;
        @Nullable
        public long itemsId;

        @Nullable
        public String priceStr;

        public int cardType;
    }
}
