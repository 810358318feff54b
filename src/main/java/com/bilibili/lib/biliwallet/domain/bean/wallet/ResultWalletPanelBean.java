package com.bilibili.lib.biliwallet.domain.bean.wallet;

import android.support.annotation.Keep;

/** The B-coin wallet panel (getUserWallet), as WalletApi answers it; its fields come with the screens that read them. */
@Keep
public class ResultWalletPanelBean {
}
