package com.bilibili.lib.biliwallet.domain.bean.walletv2;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** One asset of the wallet: its name, its amount (title2) and the link it opens. */
@Keep
public class MineWalletCategoryBean {
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "title2")
    public String title2;
    @JSONField(name = "logo")
    public String logo;
    @JSONField(name = "link")
    public String link;
}
