/*
 * Decodes the JSON "show" field; isPass is true only when it equals 1.
 */
package com.bilibili.bplus.im.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class CreateCheckModel {
    @JSONField(name = "show")
    public int show;

    public boolean isPass() {
        return show == 1;
    }
}
