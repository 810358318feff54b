/*
 * One feed entry whose content arrives as a JSON string. In this code mPaintingCardItem is set
 * only by parseContent, which parses that string into a Painting.
 */
package com.bilibili.bplus.painting.api.entity;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PaintingAttentionItem {

    @JSONField(name = "type")
    public int mType;

    @JSONField(name = "id")
    public long mId;

    @JSONField(name = "rank_score")
    public long rankScore;

    @JSONField(name = "content")
    public String mContent;
    public Painting mPaintingCardItem;

    public void parseContent() {
        if (mContent != null && !TextUtils.isEmpty(mContent)) {
            // Any parse failure is swallowed and mPaintingCardItem keeps its earlier value, so
            // readers must still null-check it.
            try {
                mPaintingCardItem = JSON.parseObject(mContent, Painting.class);
            } catch (Exception ex) {

            }
        }
    }
}
