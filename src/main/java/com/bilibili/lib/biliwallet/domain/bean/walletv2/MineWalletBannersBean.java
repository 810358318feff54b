package com.bilibili.lib.biliwallet.domain.bean.walletv2;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** One banner of the wallet page and the link it opens. */
@Keep
public class MineWalletBannersBean {
    @JSONField(name = "logo")
    public String logo;
    @JSONField(name = "link")
    public String link;
}
