/*
 * Contract for fetching the first-version wallet panel, reporting the bean or the error through a
 * ResultCallback3.
 */
package app.player;

import com.bilibili.lib.biliwallet.domain.bean.wallet.QueryWalletPanelParam;
import com.bilibili.lib.biliwallet.domain.bean.wallet.ResultWalletPanelBean;

public interface WalletPanelSource {

    void queryWalletPanel(QueryWalletPanelParam param, final ResultCallback3<ResultWalletPanelBean> callback);

}
