/*
 * Holds the address page's state as LiveData and sends list, add, update, delete and order-address
 * requests through addressRepo. Each request sets loading to true, and its callback sets it to
 * false before publishing a result or an errorMessage. Add and update first store the edited item
 * in selectedAddress. Their result handlers then patch the cached addressList in place and reorder
 * it so the default address comes first, without reloading the list. addressRepo must be assigned
 * before any request runs.
 */
package com.mall.ui.address.event

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import app.player.AddressRepository
import app.R
import app.player.UiUtils
import com.mall.base.BaseAndroidViewModel
import com.mall.base.BaseModel
import com.mall.base.ErrorList
import com.mall.base.net.MallDataCallback
import com.mall.domain.address.bean.AddressListVo
import com.mall.domain.create.submit.address.AddressEditResultBean
import com.mall.domain.create.submit.address.AddressItemBean

class AddressModel(application: Application) : BaseAndroidViewModel(application) {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var addressRepo: AddressRepository

    /**
     * saveAddress and updateAddress write this before their request, and the result handlers read
     * it. A second edit started before the first one returns therefore replaces the item that the
     * first handler applies.
     */
    var selectedAddress: AddressItemBean? = null//记录新增的地址 根据addressResultBean来操作是否增加到addressList中

    /**
     * flag: 为true 表示操作失败  false则表示操作成功
     */
    val error = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()
    val errorList = MutableLiveData<List<ErrorList>>() //操作失败

    /**
     * The handlers edit this cached list in place. It is null until loadAddresses succeeds, and
     * while it is null, edit results leave it null.
     */
    val addressList = MutableLiveData<ArrayList<AddressItemBean?>>()
    val errorMessage = MutableLiveData<String>()
    val deliverSelectedId = MutableLiveData<Long>() //记录上次选中的ID
    val operationResult = MutableLiveData<BaseModel>() //表示操作结果
    /** true asks the page to close without a choice. */
    val cancelEvent = MutableLiveData<Boolean>()
    /**
     * Emits the added or updated item after a successful result; for an add, the item carries its
     * server-assigned id.
     */
    val selectedAddressResult = MutableLiveData<AddressItemBean>()

    //加载地址列表
    fun loadAddresses(memberId: Long) {
        loading.setValue(true)
        addressRepo.queryAddressList(memberId, object : MallDataCallback<AddressListVo> {
            override fun onSuccess(vo: AddressListVo?) {
                loading.setValue(false)
                deliverSelectedId.setValue(vo?.deliverSelectedId)
                addressList.setValue(vo?.distList)
            }

            override fun onFailure(throwable: Throwable?) {
                loading.setValue(false)
                errorMessage.setValue(throwable?.message)
                // Only list loading raises error; the edit calls report failures through
                // errorMessage alone.
                error.setValue(true)
            }
        })
    }

    // 新增地址
    fun saveAddress(addressItem: AddressItemBean) {
        selectedAddress = addressItem
        loading.setValue(true)
        addressRepo.addAddress(addressItem, object : MallDataCallback<AddressEditResultBean> {
            override fun onSuccess(bean: AddressEditResultBean?) {
                loading.setValue(false)
                handleAddResult(bean)
            }

            override fun onFailure(throwable: Throwable?) {
                loading.setValue(false)
                errorMessage.setValue(throwable?.message)
            }
        })
    }

    /**
     * 新增地址的结果处理 @see[AddressEditResultBean]
     * case 条件通过  增加地址到本地数据中（由于没有重新加载地址列表 所以需要手动添加）
     * case else 条件失败
     */
    fun handleAddResult(bean: AddressEditResultBean?) {
        if (bean != null && bean.codeType == 1) { //1代表正确返回
            //成功 有新增的地址数据返回
            selectedAddress?.id = bean.createId
            val list = addressList.getValue()
            selectedAddress?.let { list?.add(it) }
            // Reorders the same list in place and returns it. For example, cached [A1, B2] plus
            // new C3 with defaultId 3 and createId 3 becomes [C3, A1, B2], with C3 marked def 1
            // and the others def 0.
            val newList = reorderAddresses(list, bean.defaultId, bean.createId)//操作默认地址
            addressList.setValue(newList)
            selectedAddressResult.setValue(selectedAddress)
        } else {
            //存在errorList
            if (bean?.errorList?.isNotEmpty() == true) {
                //多条地址报错 取其他
                if (bean.errorList!!.size > 1) {
                    // More than one error collapses into a single generic message.
                    errorMessage.setValue(UiUtils.getString(R.string.mall_submit_address_tips_other))
                } else {
                    errorMessage.setValue(bean.errorList!![0]?.errorMsg)
                }
                // The error list is published in both cases, and the early return keeps codeMsg
                // from overwriting the field message.
                this.errorList.setValue(bean.errorList)
                return
            }
            //不存在errorList
            errorMessage.setValue(bean?.codeMsg)
        }
    }

    /**
     * 更新地址
     */
    fun updateAddress(addressItem: AddressItemBean) {
        selectedAddress = addressItem
        loading.setValue(true)
        addressRepo.updateAddress(addressItem, object : MallDataCallback<AddressEditResultBean> {
            override fun onSuccess(bean: AddressEditResultBean?) {
                loading.setValue(false)
                handleUpdateResult(bean)
            }

            override fun onFailure(throwable: Throwable?) {
                loading.setValue(false)
                errorMessage.setValue(throwable?.message)
            }
        })
    }

    /**
     * 处理地址更新结果
     * case 条件通过 排序地址 更新本地地址数据列表数据
     * case else 条件失败
     */
    fun handleUpdateResult(bean: AddressEditResultBean?) {
        if (bean != null && bean.codeType == 1) { //1代表正确返回
            //本地先更新地址列表 并重新排序
            val list = addressList.getValue()
            list?.let {
                for (i in 0 until it.size) {
                    // Matches on updateId rather than selectedAddress.id, and replaces every entry
                    // that has that id.
                    if (it[i]?.id == bean.updateId) {
                        it[i] = selectedAddress
                    }
                }
                // The return value is ignored because the list is reordered in place.
                reorderAddresses(it, bean.defaultId, bean.updateId)
            }
            // Set again even though the same instance was mutated, so that observers are notified.
            addressList.setValue(list)
            selectedAddressResult.setValue(selectedAddress)
        } else {
            //存在errorList
            if (bean?.errorList?.isNotEmpty() == true) {
                //多条地址报错 取其他
                if (bean.errorList!!.size > 1) {
                    errorMessage.setValue(UiUtils.getString(R.string.mall_submit_address_tips_other))
                } else {
                    errorMessage.setValue(bean.errorList?.get(0)?.errorMsg)
                }
                this.errorList.setValue(bean.errorList)
                return
            }
            //不存在errorList
            errorMessage.setValue(bean?.codeMsg)
        }
    }

    // 删除地址
    fun deleteAddress(bean: AddressItemBean?) {
        loading.setValue(true)
        bean?.let {
            addressRepo.deleteAddress(it, object : MallDataCallback<AddressEditResultBean> {
                override fun onSuccess(bean: AddressEditResultBean?) {
                    loading.setValue(false)
                    handleDeleteResult(bean)
                }

                override fun onFailure(throwable: Throwable?) {
                    loading.setValue(false)
                    errorMessage.setValue(throwable?.message)
                }
            })
        }
    }

    /**
     * 删除地址的结果处理 @see[AddressEditResultBean]
     * 更新本地地址列表数据
     */
    fun handleDeleteResult(bean: AddressEditResultBean?) {
        if (bean != null && bean.codeType == 1) { //1代表正确
            val list = addressList.getValue()
            list?.let {
                for (i in 0 until it.size) {
                    if (it[i]?.id == bean.updateId) {
                        // The break is required because the loop range was fixed at the old size,
                        // so continuing would index past the end of the shortened list.
                        it.remove(it[i])
                        break
                    }
                }
                // The deleted id is no longer in the list. When defaultId differs from it, the
                // target search finds nothing unless another entry shares that id, so only the
                // default moves to the front.
                reorderAddresses(it, bean.defaultId, bean.updateId)
            }
            addressList.setValue(list)
        } else {
            errorMessage.setValue(bean?.codeMsg)
        }
    }

    // 提交地址
    fun submitAddress(memberId: Long, orderId: Long, bean: AddressItemBean?) {
        loading.setValue(true)
        bean?.let {
            addressRepo.updateOrderAddress(memberId, orderId, bean, object : MallDataCallback<BaseModel> {
                override fun onSuccess(model: BaseModel?) {
                    loading.setValue(false)
                    // On success, the result is published and its codeMsg is toasted whatever its
                    // code. On failure, only a toast is shown and operationResult stays unchanged.
                    operationResult.setValue(model)
                    UiUtils.showLongToast(model?.codeMsg)
                }

                override fun onFailure(throwable: Throwable?) {
                    loading.setValue(false)
                    UiUtils.showLongToast(throwable?.message)
                }
            })
        }
    }

    //调整数据顺序
    private fun reorderAddresses(
        list: ArrayList<AddressItemBean?>?,
        defaultId: Long,
        targetId: Long
    ): ArrayList<AddressItemBean?>? {
        //执行排序操作
        if (defaultId != targetId) {//说明默认地址变更了
            //使用defaultId更改默认地址
            moveDefaultToFront(list, defaultId)
            //排序、调整数据顺序
            list?.let {
                // Runs after the default has moved to index 0, so the target lands at index 1,
                // right after it. For example, [A1, B2, C3] with defaultId 2 and targetId 3
                // becomes [B2, A1, C3] and then [B2, C3, A1]. If the default id is absent, the
                // target still goes to index 1.
                for (i in 0 until it.size) {
                    val item = it[i]
                    if (item?.id == targetId) {//找到更新地址后的ID
                        val temp = it[i]
                        it.remove(it[i])
                        // The target was the only entry, so it is put back as the sole item.
                        if (it.size == 0) {//处理后列表为空时
                            it.add(temp)
                        } else {
                            it.add(1, temp)//将新地址放在第二位,默认地址之后
                        }
                        break
                    }
                }
            }
        } else { //默认地址没有修改 调整默认地址在最前
            moveDefaultToFront(list, defaultId)
        }

        return list
    }

    /**
     * Moves the entry whose id equals defaultId to index 0 with def 1, and sets def 0 on every
     * other entry. Moving item i to the front shifts the earlier items up by one, so index i+1
     * still holds the next unvisited item.
     */
    private fun moveDefaultToFront(list: ArrayList<AddressItemBean?>?, defaultId: Long) {
        list?.let {
            for (i in 0 until it.size) {
                val item = it[i]
                if (item?.id == defaultId) {//找到默认地址后 移到列表第一个
                    val temp = it[i]
                    it.remove(it[i])
                    if (temp != null) {
                        temp.def = 1
                    }
                    it.add(0, temp)
                } else {
                    val item1 = it[i]
                    item1?.def = 0
                }
            }
        }
    }
}
