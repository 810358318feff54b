package com.bilibili.lib.biliwallet.domain.bean.walletv2;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** The bill row of the wallet page: its name, icon and the link of the bill. */
@Keep
public class MineWalletUserBillRecord {
    @JSONField(name = "name")
    public String userBillRecordName;
    @JSONField(name = "logo")
    public String userBillRecordLogo;
    @JSONField(name = "url")
    public String userBillRecordUrl;
}
