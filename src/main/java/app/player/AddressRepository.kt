/*
 * Declares the address operations the mall code calls: listing a member's addresses, adding,
 * editing and deleting one, and changing an order's delivery address. Each takes a callback for
 * the result and returns the ApiCall it started.
 */
package app.player

import com.mall.base.BaseModel
import com.mall.base.net.MallDataCallback
import com.mall.domain.address.bean.AddressListVo
import com.mall.domain.create.submit.address.AddressEditResultBean
import com.mall.domain.create.submit.address.AddressItemBean

interface AddressRepository {

    fun queryAddressList(memberId: Long, callback: MallDataCallback<AddressListVo>): ApiCall<*>

    fun updateAddress(addressInfo: AddressItemBean, callback: MallDataCallback<AddressEditResultBean>): ApiCall<*>

    fun addAddress(addressInfo: AddressItemBean, callback: MallDataCallback<AddressEditResultBean>): ApiCall<*>

    fun deleteAddress(addressInfo: AddressItemBean, callback: MallDataCallback<AddressEditResultBean>): ApiCall<*>

    fun updateOrderAddress(memberId: Long, orderId: Long, addressInfo: AddressItemBean, callback: MallDataCallback<BaseModel>): ApiCall<*>
}
