/*
 * Binds the address block of the order-submit screen. bind sets visibility from the purchase
 * count, shows the entry whose id matches mDeliverId or the add prompt when the list is empty, and
 * wires a click that opens the address page for a result. showSelectedAddress fills the name,
 * phone, region and detail text, marks the default address with an icon, and stores the shown id
 * in the view model. The view model's address id therefore follows whatever is displayed. All
 * views are looked up once from rootView at construction.
 */
package com.mall.ui.create2.address

import android.net.Uri
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import app.player.AddressFormatter
import app.player.ResourceIds10
import com.alibaba.fastjson.JSON
import com.mall.base.context.MallContext
import com.mall.domain.create.submit.address.AddressItemBean
import com.mall.ui.base.MallBaseFragment
import com.mall.ui.create2.OrderSubmitViewModel
import com.mall.ui.create2.SubmitRoutes

class AddressSection(
    rootView: View,
    private val fragment: MallBaseFragment,
    private val viewModel: OrderSubmitViewModel,
    private val orderId: Long
) {
    private val addressContainer: View = rootView.findViewById(ResourceIds10.IdRes2.order_submit_addr_container)
    private val selectArea: View = rootView.findViewById(ResourceIds10.IdRes2.order_submit_addr_select_area)
    private val addArea: View = rootView.findViewById(ResourceIds10.IdRes2.order_submit_addr_add_area)
    private val cityText: TextView = rootView.findViewById(ResourceIds10.IdRes2.order_submit_addr_city)
    private val detailText: TextView = rootView.findViewById(ResourceIds10.IdRes2.order_submit_addr_detail)
    private val namePhoneText: TextView = rootView.findViewById(ResourceIds10.IdRes2.order_submit_addr_name)

    fun bind(address: List<AddressItemBean>?, buyNum: Int, mDeliverId: Long) {
        // With buyNum 0, the block is hidden and no click listener is installed.
        if (buyNum == 0) {
            addressContainer.visibility = View.GONE
        } else {
            addressContainer.visibility = View.VISIBLE
            if (address != null && address.size > 0) {
                // If no entry matches mDeliverId, neither area's visibility changes and
                // setAddressId is not called. If several entries match, each one is shown in turn
                // and the last one wins.
                address.forEach {
                    if (it.id == mDeliverId) {
                        showSelectedAddress(it)
                    }
                }
            } else {
                showAddArea()
            }
            setSelectClickListener(address, mDeliverId)
        }
    }

    private fun setSelectClickListener(address: List<AddressItemBean>?, mDeliverId: Long) {
        addressContainer.setOnClickListener {
            // The list and id captured at bind time are sent in the URL. For example, orderId 7
            // and mDeliverId 42 give orderId=7, isSubmit=1 and deliverId=42, plus the whole list
            // as JSON in delivers.
            val url = Uri.parse(SubmitRoutes.addressUrl).buildUpon()
                .appendQueryParameter("orderId", orderId.toString())
                .appendQueryParameter("delivers", JSON.toJSONString(address))
                .appendQueryParameter("isSubmit", "1")
                .appendQueryParameter("deliverId", JSON.toJSONString(mDeliverId))
                .build()
                .toString()
            fragment.openUrlForResult(url, SubmitRoutes.addressCode)
        }
    }

    fun showAddArea() {
        addArea.visibility = View.VISIBLE
        selectArea.visibility = View.GONE
    }


    fun showSelectedAddress(addressBean: AddressItemBean) {
        addArea.visibility = View.GONE
        selectArea.visibility = View.VISIBLE

        val phone = if (addressBean.phone == null) "" else addressBean.phone
        // A null name or phone becomes empty. For example, name "Ann" with a null phone shows "Ann
        // " with a trailing space.
        val namePhone = (addressBean.name ?: "") + " " + phone
        namePhoneText.text = namePhone

        val address = AddressFormatter.joinAddress(addressBean.prov, addressBean.city, addressBean.area, null)
        cityText.text = address
        detailText.text = addressBean.addr

        // Only def == 1 shows the default icon. The else branch clears the drawable so a reused
        // view doesn't keep the icon from an earlier address.
        if (addressBean.def == 1) {
            val d = ContextCompat.getDrawable(MallContext.getInstance().application, ResourceIds10.DrawableRes.mall_address_default)
            cityText.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null)
        } else {
            cityText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
        viewModel.setAddressId(addressBean.id)
    }
}
