package com.bilibili.lib.biliwallet.domain.bean.wallet;

import android.support.annotation.Keep;

/** The paging of a record list: how many pages there are. */
@Keep
public class WalletPageInfo {
    public int totalPage;
}
