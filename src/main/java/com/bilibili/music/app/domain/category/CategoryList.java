/*
 * Node of a category tree parsed by fastjson: itemList holds child nodes of the same type, and id
 * stays -1 when cateId is absent.
 */
package com.bilibili.music.app.domain.category;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class CategoryList {

    @JSONField(name = "cateId")
    public int id = -1;
    @JSONField(name = "cateTitle")
    public String title;

    @JSONField(name = "subcate")
    public List<CategoryList> itemList;

}
