/*
 * Reacts to a create-order result. The base class picks a dialog, toast or redirect from the code,
 * confirming closes the page through resetFragment, and refreshing hands the result bean back to
 * whichever order fragment is attached.
 */
package app.player

import com.bilibili.opd.app.bizcommon.context.PageRouter
import com.mall.base.BaseModel
import com.mall.domain.create.presale.PreSaleCreateDataBean
import com.mall.domain.create.submit.CreateOrderResultBean
import com.mall.ui.create2.OrderSubmitFragmentV2
import com.mall.ui.create2.PreSaleFragmentV2

class CreateResultHandler(code: Int, fragment: PageRouter, createResultBean: BaseModel) : SubmitErrorHandler(code, fragment, createResultBean) {
    private val createResultBean: BaseModel = createResultBean

    override fun onConfirm() {
        resetFragment()
    }

    override fun refreshData() {
        val f = fragment
        if (f is PreSaleFragmentV2) {
            // The bean must be a PreSaleCreateDataBean when a presale page is attached, or this
            // cast throws.
            f.onPreSaleDataLoaded((createResultBean as PreSaleCreateDataBean).presaleInfo)
        } else if (f is OrderSubmitFragmentV2) {
            f.updateOrderItems(createResultBean as CreateOrderResultBean)
        }
    }
}
