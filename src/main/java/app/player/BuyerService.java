/*
 * Contract for ticket buyers: load the buyer list, edit one buyer by id, and return a cached list.
 */
package app.player;

import com.mall.base.SafeCallback;
import com.mall.domain.buyer.BuyerListDataBean;
import com.mall.domain.buyer.edit.BuyerEditResultBean;

/**
 * 购票人
 */
public interface BuyerService {
    /**
     * 加载购票人列表
     */
    ApiCall loadBuyerList(SafeCallback<BuyerListDataBean> callback);

    ApiCall editBuyer(SafeCallback<BuyerEditResultBean> callback, long id);

    BuyerListDataBean getCachedBuyerList();
}
