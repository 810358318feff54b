/*
 * Implements AddressRepository over a network service created once per instance through
 * ServiceFactory. Each method turns its arguments into a request on addressApi and enqueues it
 * with a MallApiCallback. That callback forwards errors to the caller's onFailure and data to its
 * onSuccess. The method then returns the same call object, so the caller keeps a handle on the
 * pending request. No result is cached or changed between the service and the caller.
 */
package app.player

import com.mall.base.BaseModel
import common.JsonRequestBody
import com.mall.base.context.MallContext
import com.mall.base.net.MallApiCallback
import com.mall.base.net.MallDataCallback
import com.mall.domain.address.AddressApiService
import com.mall.domain.address.bean.AddressListVo
import com.mall.domain.create.submit.address.AddressEditResultBean
import com.mall.domain.create.submit.address.AddressItemBean

class AddressRepositoryImpl : AddressRepository {

    // 底层请求接口
    private var addressApi: AddressApiService =
        ServiceFactory.create(AddressApiService::class.java, MallContext.getInstance().createRouter().sentinel)

    override fun queryAddressList(memberId: Long, callback: MallDataCallback<AddressListVo>): ApiCall<*> {
        // The list is requested by member id alone. The caller's callback can receive null data,
        // since onSuccess takes a nullable value.
        val apiCall = addressApi.queryAddrList(memberId)
        apiCall.enqueue(object : MallApiCallback<AddressListVo>() {
            override fun onError(t: Throwable?) {
                callback.onFailure(t)
            }
            override fun onSuccess(data: AddressListVo?) {
                callback.onSuccess(data)
            }
        })
        return apiCall
    }

    override fun updateAddress(addressInfo: AddressItemBean, callback: MallDataCallback<AddressEditResultBean>): ApiCall<*> {

        // The address bean is sent as a JSON request body built by JsonRequestBody; addAddress and
        // updateOrderAddress send it the same way.
        val apiCall = addressApi.updateAddress(JsonRequestBody.toJsonBody(addressInfo))
        apiCall.enqueue(object : MallApiCallback<AddressEditResultBean>() {
            override fun onError(t: Throwable?) {
                callback.onFailure(t)
            }

            override fun onSuccess(data: AddressEditResultBean?) {
                callback.onSuccess(data)
            }
        })

        return apiCall
    }

    override fun addAddress(addressInfo: AddressItemBean, callback: MallDataCallback<AddressEditResultBean>): ApiCall<*> {

        val apiCall = addressApi.addAddress(JsonRequestBody.toJsonBody(addressInfo))
        apiCall.enqueue(object : MallApiCallback<AddressEditResultBean>() {
            override fun onError(t: Throwable?) {
                callback.onFailure(t)
            }

            override fun onSuccess(data: AddressEditResultBean?) {
                callback.onSuccess(data)
            }
        })

        return apiCall
    }

    override fun deleteAddress(addressInfo: AddressItemBean, callback: MallDataCallback<AddressEditResultBean>): ApiCall<*> {

        // Deletion sends only the address id; the rest of addressInfo is not used.
        val apiCall = addressApi.deleteAddress(addressInfo.id)
        apiCall.enqueue(object : MallApiCallback<AddressEditResultBean>() {
            override fun onError(t: Throwable?) {
                callback.onFailure(t)
            }

            override fun onSuccess(data: AddressEditResultBean?) {
                callback.onSuccess(data)
            }
        })

        return apiCall
    }

    /*更新订单地址*/
    override fun updateOrderAddress(memberId: Long, orderId: Long, addressInfo: AddressItemBean, callback: MallDataCallback<BaseModel>): ApiCall<*> {
        // The service takes orderId before memberId, the reverse of this method's parameter order,
        // so keep the two Long arguments in this order when editing.
        val apiCall = addressApi.updateOrderAddress(orderId, memberId, JsonRequestBody.toJsonBody(addressInfo))
        apiCall.enqueue(object : MallApiCallback<BaseModel>() {
            override fun onError(t: Throwable?) {
                callback.onFailure(t)
            }

            override fun onSuccess(data: BaseModel?) {
                callback.onSuccess(data)
            }
        })
        return apiCall
    }
}
