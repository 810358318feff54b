/*
 * Drives the presale agreement block of an order page. bind decides whether the protocol detail is
 * shown, bolds the protocol text, styles and wires the agree switch, and wires the link that opens
 * the protocol popup. Each switch change and each link tap sends a type parameter built from
 * sourceType to two reporters, and a switch change also updates the sub text. isAgreementRequired
 * reads the visibility that bind set along with the switch state, so bind must run first for its
 * answer to follow the sourceType and orderId rule.
 */
package app.player

import android.graphics.PorterDuff
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.SwitchCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.mall.domain.create.presale.PreSaleDataBean
import com.mall.ui.base.MallBaseFragment
import java.util.HashMap

class PreSaleProtocolView(
        rootView: View,
        private val fragment: MallBaseFragment,
        sourceType: Int,
        orderId: Long
) {
    private val sourceType: Int
    private val protocolDetail: View
    private val protocolText: TextView
    private val protocolClickView: View
    private val agreeSwitch: SwitchCompat
    private val protocolSubText: TextView
    private val protocolDivider: View
    private var presaleDialog: PresaleProtocolPopup? = null
    private val orderId: Long
    fun bind(bean: PreSaleDataBean) {
        // With sourceType 3 and no positive orderId the detail stays hidden, and
        // isAgreementRequired then returns false whatever the switch shows.
        if (sourceType == 3 && orderId <= 0) {
            protocolDetail.visibility = View.GONE
        } else {
            protocolDetail.visibility = View.VISIBLE
        }
        val text = SpannableString(UiUtils.getString(R.string.mall_presale_protocol))
        // The bold span runs from index 2 to the end, so the first two characters of the string
        // keep the normal weight.
        text.setSpan(StyleSpan(Typeface.BOLD), 2, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        protocolText.text = text

        //设置switch样式
        applySwitchDrawables()
        // Setting a new listener replaces the one from an earlier bind, so binding again does not
        // double the reports.
        agreeSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            UiUtils.showView(buttonView)
            if (isChecked) {
                val params: MutableMap<String, String> = HashMap()
                params["type"] = FormatUtils.intToString(sourceType)
                StatisticsReporter.reportEvent(
                        R.string.mall_statistics_presale_protocol_open, params
                )
                MallStatisticsReporter.trackPageClick(
                        R.string.mall_statistics_presale_protocol_open_v3,
                        params,
                        R.string.mall_statistics_presale_page
                )
                protocolSubText.setText(R.string.mall_presale_protocol_sub_agree)
            } else {
                val params: MutableMap<String, String> = HashMap()
                params["type"] = FormatUtils.intToString(sourceType)
                MallStatisticsReporter.trackPageClick(R.string.mall_statistics_presale_protocol_close_v3, params, R.string.mall_statistics_presale_page)
                StatisticsReporter.reportEvent(
                        R.string.mall_statistics_presale_protocol_close, params
                )
                protocolSubText.setText(R.string.mall_presale_protocol_sub_no_agree)
            }
        }

        //不展示分割线
        protocolDivider.visibility = View.GONE

        //绑定事件
        bindClickListener()
    }

    /**
     * 设置switch的样式
     */
    private fun applySwitchDrawables() {
        // Does nothing while the fragment has no activity.
        val activity = fragment.activity
        if (activity != null) {
            val trackDrawable = ContextCompat.getDrawable(activity, AppCompatR.drawable.abc_switch_track_mtrl_alpha)
            val thumbDrawable = ContextCompat.getDrawable(activity, AppCompatR.drawable.abc_switch_thumb_material)
            // The drawables are wrapped so the tint lists can be applied through DrawableCompat.
            // The thumb multiplies its tint into the drawable, while the track is painted in the
            // tint colour only.
            val thumbDrawableCompat = DrawableCompat.wrap(thumbDrawable!!)
            val trackDrawableCompat = DrawableCompat.wrap(trackDrawable!!)
            DrawableCompat.setTintMode(thumbDrawableCompat, PorterDuff.Mode.MULTIPLY)
            DrawableCompat.setTintMode(trackDrawableCompat, PorterDuff.Mode.SRC_IN)
            DrawableCompat.setTintList(thumbDrawableCompat, ThemeUtils.resolveTint(activity, ContextCompat.getColorStateList(activity, R.color.mall_selector_switch_thumb)))
            DrawableCompat.setTintList(trackDrawableCompat, ThemeUtils.resolveTint(activity, ContextCompat.getColorStateList(activity, R.color.mall_selector_switch_track)))
            agreeSwitch.thumbDrawable = thumbDrawableCompat
            agreeSwitch.trackDrawable = trackDrawableCompat
            agreeSwitch.refreshDrawableState()
        }
    }

    /**
     * 点击事件
     */
    private fun bindClickListener() {
        protocolClickView.setOnClickListener {
            UiUtils.showView(protocolDetail)
            val params: MutableMap<String, String> = HashMap()
            params["type"] = FormatUtils.intToString(sourceType)
            MallStatisticsReporter.trackPageClick(
                    R.string.mall_statistics_presale_protocol_details_v3,
                    params,
                    R.string.mall_statistics_presale_page
            )
            StatisticsReporter.reportEvent(
                    R.string.mall_statistics_presale_protocol_details, params
            )
            // A new popup is built on each tap and shown at the top of the fragment's root view.
            presaleDialog = PresaleProtocolPopup(fragment.activity)
            if (!presaleDialog!!.isShowing) {
                presaleDialog!!.showAtLocation(fragment.view, Gravity.TOP, 0, 0)
            }
        }
    }

    /**
     * 是否需要同意协议
     * @return true需要同意
     */
    fun isAgreementRequired(): Boolean {
        // Returns true only when the detail is visible and the switch is off, so a hidden detail
        // means no agreement is needed.
        return if (protocolDetail.visibility == View.VISIBLE && !agreeSwitch.isChecked) {
            true
        } else false
    }

    init {
        this.orderId = orderId
        this.sourceType = sourceType
        // Each view is looked up once here from rootView, and bind and the listeners reuse these
        // references.
        protocolDetail = rootView.findViewById(R.id.presale_protocol_view)
        this.protocolText = rootView.findViewById<View>(R.id.presale_protocol) as TextView
        protocolClickView = rootView.findViewById(R.id.presale_protocol_click_view)
        agreeSwitch = rootView.findViewById<View>(R.id.presale_agree) as SwitchCompat
        this.protocolSubText = rootView.findViewById<View>(R.id.presale_protocol_sub) as TextView
        protocolDivider = rootView.findViewById(R.id.presale_protocol_divide_line)
    }
}
