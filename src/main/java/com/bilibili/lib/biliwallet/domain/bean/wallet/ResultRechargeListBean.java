package com.bilibili.lib.biliwallet.domain.bean.wallet;

import android.support.annotation.Keep;

/** A page of recharge records (listForUserRecharges), as WalletApi answers it; its fields come with the screens that read them. */
@Keep
public class ResultRechargeListBean {
}
