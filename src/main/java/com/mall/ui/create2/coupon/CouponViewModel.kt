/*
 * Holds coupon-page state with no logic of its own: LiveData for the order bean, the pre-sale bean
 * and a CouponSelectEvent, plus a plain sourceType string.
 */
package com.mall.ui.create2.coupon

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import app.player.CouponSelectEvent
import com.mall.base.LifecycleBaseViewModel
import com.mall.domain.create.presale.PreSaleDataBean
import com.mall.domain.create.submit.OrderInfoBean

class CouponViewModel(application: Application) : LifecycleBaseViewModel(application) {
    val orderInfoLiveData = MutableLiveData<OrderInfoBean>()
    val preSaleDataLiveData = MutableLiveData<PreSaleDataBean>()
    val dialogLiveData = MutableLiveData<CouponSelectEvent>()
    var sourceType: String? = null
}
