/*
 * Hosts the seckill dialog page: it reads a JSON order snapshot from the launching intent's
 * seckillJson query parameter, parses it into an OrderInfoBean and hands it to a SeckillDialog
 * bound to the inflated layout. Results go back to the caller as the activity result:
 * finishWithResult sends RESULT_OK with the model serialized under seckill_bean, while backing out
 * sends RESULT_CANCELED carrying the originally parsed order.
 */
package com.mall.ui.create2.seckill

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.R
import app.player.SeckillDialog
import com.alibaba.fastjson.JSON
import com.mall.base.BaseModel
import com.mall.domain.create.submit.CreateOrderResultBean
import com.mall.domain.create.submit.OrderInfoBean
import com.mall.ui.base.MallCustomFragment

/**
 * Seckill dialog page (Fragment) / 秒杀弹框页面(Fragment)
 */
class SeckillFragment : MallCustomFragment() {

    private var viewBinder: SeckillDialog? = null
    private var seckillJson: String? = null
    private var orderInfo: Any? = null

    override fun getPageId(): String? {
        return null
    }

    override fun getPageName(): String {
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity?.intent?.data?.getQueryParameter("seckillJson") != null) {
            seckillJson = activity?.intent?.data?.getQueryParameter("seckillJson")
        }
        // orderInfo is typed Any, so later steps use is-checks before treating it as a bean.
        orderInfo = JSON.parseObject(seckillJson, OrderInfoBean::class.java)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates without a parent, so layout params from the container are not applied.
        return inflater.inflate(R.layout.mall_order_submit_seckill_dialog, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinder = SeckillDialog(this, view)
        // Binding happens only when parsing produced a BaseModel; otherwise the dialog gets no
        // order data.
        if (orderInfo is BaseModel) {
            viewBinder?.bind(orderInfo as BaseModel)
        }
    }

    override fun onBackPressedAction() {
        /**
         * In case of exiting the seckill page, the page returns the data of the last request
         * 防止退出秒杀页面，页面返回最后请求的数据
         */
        if (orderInfo is OrderInfoBean) {
            val intent: Intent = Intent()
            intent.putExtra("seckill_code", 0)
            intent.putExtra("seckill_type", "info")
            intent.putExtra("seckill_bean", JSON.toJSONString(orderInfo))
            activity?.setResult(Activity.RESULT_CANCELED, intent)
        }
        super.onBackPressedAction()
    }

    /**
     * Only an OrderInfoBean or a CreateOrderResultBean ends the page; a null or any other model
     * leaves the activity open with no result set. The order-result branch omits seckill_type, so
     * callers can tell the two cases apart by that extra.
     */
    fun finishWithResult(model: BaseModel?) {

        if (model != null) {
            if (model is OrderInfoBean) {
                val intent: Intent = Intent()
                intent.putExtra("seckill_code", 0)
                intent.putExtra("seckill_type", "info")
                intent.putExtra("seckill_bean", JSON.toJSONString(model))
                activity?.setResult(Activity.RESULT_OK, intent)
                activity?.finish()
            }
            else if (model is CreateOrderResultBean) {
                val intent: Intent = Intent()
                intent.putExtra("seckill_code", 0)
                intent.putExtra("seckill_bean", JSON.toJSONString(model))
                activity?.setResult(Activity.RESULT_OK, intent)
                activity?.finish()
            }
        }
    }

    companion object

}
