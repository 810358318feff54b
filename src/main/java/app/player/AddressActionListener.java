/*
 * Callbacks that an address row sends up: edit the item, select it, or ask to delete it.
 */
package app.player;

import com.mall.domain.create.submit.address.AddressItemBean;

/**
 * FEATURE 地址列表项接口
 */

public interface AddressActionListener {
    void onEditRequested(AddressItemBean item);

    void onAddressChanged(AddressItemBean item);

    void confirmDelete(AddressItemBean item);
}
