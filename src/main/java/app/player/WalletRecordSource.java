/*
 * Contract for fetching wallet record lists, each delivered through its own ResultCallback3.
 */
package app.player;

import com.bilibili.lib.biliwallet.domain.bean.wallet.QueryWalletRecordParam;
import com.bilibili.lib.biliwallet.domain.bean.wallet.ResultConsumeListBean;
import com.bilibili.lib.biliwallet.domain.bean.wallet.ResultCouponListBean;
import com.bilibili.lib.biliwallet.domain.bean.wallet.ResultRechargeListBean;

public interface WalletRecordSource {

    /**
     * All three queries take the same QueryWalletRecordParam and differ only in which records come
     * back.
     */
    void queryConsumeRecords(QueryWalletRecordParam param, final ResultCallback3<ResultConsumeListBean> callback);

    void queryRechargeRecords(QueryWalletRecordParam param, final ResultCallback3<ResultRechargeListBean> callback);

    void queryCouponRecords(QueryWalletRecordParam param, final ResultCallback3<ResultCouponListBean> callback);

}
