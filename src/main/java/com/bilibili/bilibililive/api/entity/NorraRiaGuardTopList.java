package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The room's guard list (LiveStreamApi.fetchGuardTopList). Its fields are the ones its readers use:
 * the guards' count (info.num), the top three (top3) and the page's other guards (list).
 */
@Keep
public class NorraRiaGuardTopList {
    @JSONField(name = "info")
    public Info mInfo;
    @JSONField(name = "top3")
    public List<NorraRiaGuardRankItem> mTopGuard;
    @JSONField(name = "list")
    public List<NorraRiaGuardRankItem> mList;

    @Keep
    public static class Info {
        @JSONField(name = "num")
        public int mNum;
    }
}
