/*
 * Callbacks that a buyer row sends up: edit, select, or delete a buyer.
 */
package app.player;

import com.mall.domain.buyer.BuyerItemBean;

public interface BuyerActionListener {
    void onEditClick(BuyerItemBean item);

    void onSelect(BuyerItemBean item);

    void onDelete(BuyerItemBean item);
}
