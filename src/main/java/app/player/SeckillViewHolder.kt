/*
 * Binds one seckill goods item into its row: name, thumbnail, a price with a bold amount, a fixed
 * original-price label, and a button whose visibility comes from the type given at construction.
 * Clicking the button opens the item's detail URL through the owning fragment and then finishes
 * that fragment's activity.
 */
package app.player

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import com.mall.base.ImageLoader
import com.mall.domain.create.submit.GoodslistItemBean
import com.mall.ui.base.BaseViewHolder
import com.mall.ui.base.MallCustomFragment
import com.bilibili.lib.bilipay.ui.widget.BilipayImageView

class SeckillViewHolder(itemView: View, fragment: MallCustomFragment, type: Int) : BaseViewHolder(itemView) {

    private val image: BilipayImageView?
    private val title: TextView?
    private val prePrice: TextView?
    private val price: TextView?
    private val button: TextView?

    private val fragment: MallCustomFragment
    /**
     * Only 1 shows the button and only 2 hides it; any other value leaves the button's visibility
     * as it already was.
     */
    private var type: Int = 0

    init {
        this.fragment = fragment
        this.type = type
        image = itemView.findViewById(R.id.mall_order_submit_seckill_img)
        title = itemView.findViewById(R.id.mall_order_submit_seckill_title)
        prePrice = itemView.findViewById(R.id.mall_order_submit_seckill_preprice)
        price = itemView.findViewById(R.id.mall_order_submit_seckill_price)
        button = itemView.findViewById(R.id.mall_order_submit_seckill_btn)
    }

    /**
     * 给viewholder填充数据
     *
     * @param bean 要填充的数据
     */
    fun bind(bean: GoodslistItemBean) {
        title?.text = bean.itemsName
        //秒杀图片
        ImageLoader.loadImage(bean.itemsThumbImg, image)
        //秒杀价格
        val t = SpannableString(UiUtils.getString(R.string.mall_home_feed_good_price_rmb_symbol) + FormatUtils.doubleToTrimmedString(bean.price))
        // Bold starts at index 1 so that a one-character symbol stays regular; for example, the
        // symbol plus "12.5" gives length 5, and indices 1 to 4 are bolded.
        t.setSpan(StyleSpan(Typeface.BOLD), 1, t.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        price?.text = t

        // The listener is set again on every bind, so a reused holder's button always acts on the
        // latest bean.
        button?.setOnClickListener(View.OnClickListener {
            //尝试跳转到商品页
            if (!TextUtils.isEmpty(bean.itemsInfoUrl)) {
                fragment.openUrl(bean.itemsInfoUrl)
                // This runs only after a non-empty URL was opened; a null or empty URL leaves the
                // page untouched.
                fragment.getActivity()?.finish()
            }
        })

        if (type == TYPE_VISIBLE) {
            //显示按钮
            button?.visibility = View.VISIBLE
        } else if (type == TYPE_HIDDEN) {
            //隐藏按钮
            button?.visibility = View.GONE
        }
        //原价
        prePrice?.text = UiUtils.getString(R.string.mall_order_submit_seckill_dialog_pretext)
    }

    companion object {
        private val TYPE_VISIBLE = 1
        private val TYPE_HIDDEN = 2
    }
}
