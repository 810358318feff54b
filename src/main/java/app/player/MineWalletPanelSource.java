/*
 * Contract for fetching the v2 wallet panel for a query param, with the outcome delivered to a
 * ResultCallback3 instead of returned.
 */
package app.player;

import com.bilibili.lib.biliwallet.domain.bean.walletv2.QueryMineWalletPanelParam;
import com.bilibili.lib.biliwallet.domain.bean.walletv2.ResultMineWalletPanelBean;

public interface MineWalletPanelSource {

    void queryMineWalletPanel(QueryMineWalletPanelParam param, ResultCallback3<ResultMineWalletPanelBean> callback);

}
