package com.bilibili.lib.biliwallet.domain.bean.walletv2;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** The wallet page: its asset categories (shown walletRowSize to a row), the bill row, the services, the banners and the "more" link. */
@Keep
public class ResultMineWalletPanelBean {
    @JSONField(name = "walletList")
    public List<MineWalletCategoryBean> mMineWalletCategoryBeanList;
    @JSONField(name = "walletRowSize")
    public int walletRowSize;
    @JSONField(name = "userBillRecord")
    public MineWalletUserBillRecord mMineWalletUserBillRecord;
    @JSONField(name = "services")
    public List<MineWalletServicesBean> mMineWalletServicesBeanList;
    @JSONField(name = "banners")
    public List<MineWalletBannersBean> mMineWalletBannersBeanList;
    @JSONField(name = "moreService")
    public String moreService;
}
