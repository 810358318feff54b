/*
 * Reacts to an order result through the base class's code-based dialogs. Confirming returns the
 * result to the attached fragment and closes it, and refreshing feeds the bean, cast to that
 * fragment's expected type, back into the page.
 */
package app.player

import com.bilibili.opd.app.bizcommon.context.PageRouter
import com.mall.base.BaseModel
import com.mall.domain.create.presale.PreSaleDataBean
import com.mall.domain.create.submit.OrderInfoBean
import com.mall.ui.create2.OrderSubmitFragmentV2
import com.mall.ui.create2.PreSaleFragmentV2

class OrderResultHandler(code: Int, fragment: PageRouter, resultBean: BaseModel) : SubmitErrorHandler(code, fragment, resultBean) {
    private val resultModel: BaseModel = resultBean

    override fun onConfirm() {
        val f = fragment
        if (f is PreSaleFragmentV2) {
            // Presale pages receive only the result's codeType plus 0, and the hosting activity is
            // then finished if it is still attached.
            f.finishWithResult(resultModel.codeType, 0)
            f.getActivity()?.finish()
        } else if (f is OrderSubmitFragmentV2) {
            f.finishWithResult(resultModel as OrderInfoBean)
            f.finishPage()
        }
    }

    override fun refreshData() {
        val f = fragment
        if (f is PreSaleFragmentV2) {
            f.onPreSaleDataLoaded(resultModel as PreSaleDataBean)
        } else if (f is OrderSubmitFragmentV2) {
            f.showOrderInfo(resultModel as OrderInfoBean)
        }
    }

}
