/*
 * Holds one image string bound to the JSON key image through its annotated accessors, printed by
 * toString as PendantInfo{image='…'}.
 */
package com.bilibili.lib.account.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PendantInfo{

    private String image;

    @JSONField(name = "image")
    public String getImage() {
        return image;
    }

    @JSONField(name = "image")
    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public String toString() {
        return "PendantInfo{" +
                "image='" + image + '\'' +
                '}';
    }
}
