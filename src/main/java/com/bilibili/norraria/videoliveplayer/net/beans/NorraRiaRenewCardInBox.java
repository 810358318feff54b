package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient): a page of the renewal cards in the viewer's mail box. */
@Keep
public class NorraRiaRenewCardInBox {
    @JSONField(name = "page_info")
    public PageInfo pageInfo;

    @Keep
    public static class PageInfo {
        @JSONField(name = "total_page")
        public int totalPage;
    }
}
