package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 游戏中心礼包列表
 * 游戏中心:我的礼包
 */
@Keep
public class BiligameGiftList {

    /**
     * 分页数量
     */
    @JSONField(name = "page_size")
    public int pageSize;
    /**
     * 页码
     */
    @JSONField(name = "page_number")
    public int pageNum;
    /**
     * 礼包列表
     */
    public List<BiligameGiftGame> list;

}
