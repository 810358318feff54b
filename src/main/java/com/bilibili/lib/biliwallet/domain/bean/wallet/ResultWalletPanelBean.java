package com.bilibili.lib.biliwallet.domain.bean.wallet;

import android.support.annotation.Keep;

import java.math.BigDecimal;

/** The B-coin wallet panel (getUserWallet), as WalletApi answers it. */
@Keep
public class ResultWalletPanelBean {
    /** The B-coin balance. */
    public BigDecimal totalBp;
}
