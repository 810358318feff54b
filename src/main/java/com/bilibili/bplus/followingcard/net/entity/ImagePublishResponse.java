/*
 * Holds the doc id and dynamic id returned after publishing. doc_id arrives as a string, and
 * setDocIdString also parses it into the numeric docId.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep()
public class ImagePublishResponse {

    public long docId;

    @JSONField(name = "doc_id")
    public String docIdString;

    @JSONField(name = "dynamic_id")
    public long dynamicId;

    public void setDocIdString(String docIdString) {
        this.docIdString = docIdString;
        try {
            // For example, "123" sets docId to 123. A null or non-numeric string is ignored, and
            // docId keeps its prior value.
            this.docId = Long.parseLong(docIdString);
        } catch (Exception e) {
        }
    }

}
