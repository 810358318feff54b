package com.bilibili.lib.biliwallet.domain.bean.walletv2;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** One service of the wallet page and the link it opens. */
@Keep
public class MineWalletServicesBean {
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "logo")
    public String logo;
    @JSONField(name = "link")
    public String link;
}
