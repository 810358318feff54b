/*
 * Renders presale stages as a vertical timeline. bindStages clears the container and inflates one
 * row per stage, colouring each row's title, price, subtitle and dot by the stage's isHighlight
 * flag. A null or empty list hides the whole container instead, and setVisible lets the caller
 * toggle it afterwards.
 */
package app.player

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.mall.domain.create.presale.PreSaleShowContent

class PreSaleStageView(rootView: View, private val context: Context) {
    private val stageContainer: LinearLayout

    //绑定阶段数据
    fun bindStages(moduleList: List<PreSaleShowContent>?) {
        // Returns before the old rows are removed, so an empty list only hides the container and
        // leaves the earlier rows inside it.
        if (moduleList == null || moduleList.size < 1) {
            stageContainer.visibility = View.GONE
            return
        } else {
            stageContainer.visibility = View.VISIBLE
        }
        //先移除原来的view
        stageContainer.removeAllViews()
        for (i in moduleList.indices) {
            // Inflated with no parent, so the row root's layout_ attributes are not applied and
            // addView gives it the container's default params.
            val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.mall_presale_stage, null)
            val stage = itemView.findViewById<View>(R.id.stage_content) as TextView
            val price = itemView.findViewById<View>(R.id.stage_content_prcie) as TextView
            val stageDot = itemView.findViewById<View>(R.id.presale_stage_dot) as ImageView
            val stageSubContent =
                    itemView.findViewById<View>(R.id.stage_sub_content) as TextView
            val stageDiscount =
                    itemView.findViewById<View>(R.id.stage_discount_text) as TextView
            val bottomLine = itemView.findViewById<View>(R.id.bottom_line)
            //判断是否是最后一个，如果是，底下的线就变成不可见
            if (i == moduleList.size - 1) {
                bottomLine.visibility = View.INVISIBLE
            } else {
                bottomLine.visibility = View.VISIBLE
            }
            if (!TextUtils.isEmpty(moduleList[i].subTitle)) {
                stageSubContent.text = moduleList[i].subTitle
                if (moduleList[i].isHighlight == 1) {
                    stageSubContent.setTextColor(UiUtils.getColor(R.color.pink))
                } else {
                    stageSubContent.setTextColor(UiUtils.getColor(R.color.color_light_gray))
                }
            } else if (i == moduleList.size - 1) { //如果最后一个副标题为空，去掉
                stageSubContent.visibility = View.GONE
            }
            if (!TextUtils.isEmpty(moduleList[i].discountText)) { //显示折扣文案
                stageDiscount.text = moduleList[i].discountText
                stageDiscount.visibility = View.VISIBLE
                stageDiscount.setTextColor(UiUtils.getColor(R.color.pink))
            } else {
                stageDiscount.visibility = View.GONE
            }
            // An empty price leaves the text from the row layout as it is.
            if (!TextUtils.isEmpty(moduleList[i].text)) {
                price.text = moduleList[i].text
                if (moduleList[i].isHighlight == 1) {
                    price.setTextColor(UiUtils.getColor(R.color.pink))
                } else {
                    price.setTextColor(UiUtils.getColor(R.color.color_light_gray))
                }
            }
            stage.text = moduleList[i].title
            if (moduleList[i].isHighlight == 1) {
                stage.setTextColor(UiUtils.getColor(R.color.pink))
            } else {
                stage.setTextColor(UiUtils.getColor(R.color.color_light_gray))
            }
            // With three stages where only the second has isHighlight 1, that row alone gets pink
            // text and the highlighted dot, while the other two are light gray.
            if (moduleList[i].isHighlight == 1) {
                stageDot.setImageResource(R.drawable.mall_trace_dot)
            } else {
                stageDot.setImageResource(R.drawable.mall_trace_gray_dot)
            }
            stageContainer.addView(itemView)
        }
        stageContainer.requestLayout()
    }

    //设置布局是否可见
    fun setVisible(visible: Boolean) {
        stageContainer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    init {
        stageContainer = rootView.findViewById(R.id.mall_cur_stage)
    }
}
