/*
 * Shows the cashier's payment channels in a vertical list and keeps the chosen channel's id, name,
 * real channel and object in public fields. bindChannels builds the adapter and picks a starting
 * channel, first by the previous term and then by the cashier's default channel. It copies that
 * channel into the fields and sets a click listener that overwrites them whenever another row is
 * tapped. The layout getters report the container and list positions, and they dereference
 * payContainer with !!.
 */
package app.player

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import com.bilibili.lib.bilipay.domain.bean.cashier.CashierInfo
import com.bilibili.lib.bilipay.domain.bean.cashier.ChannelInfo
import com.mall.ui.BaseSubmitViewModel

/**
 * 支付渠道的view
 */
class PayChannelHolder(rootView: View, activity: Activity, viewModel: BaseSubmitViewModel) {
    var payChannelId = 0
    var payChannel: String? = null
    var realChannel: String? = null
    var selectedChannel: ChannelInfo? = null

    //支付渠道adapter
    private var adapter: PayChannelAdapter2? = null
    private val activity: Activity

    // 支付渠道列表
    val channelList: RecyclerView
    private val viewModel: BaseSubmitViewModel
    private val payContainer: View?

    //设置布局的可见性
    fun setContainerVisible(visible: Boolean) {
        payContainer!!.visibility = if (visible) View.VISIBLE else View.GONE
    }

    //支付渠道的位置
    val selectedPosition: Int
        get() = adapter?.getTermCount() ?: 0

    //支付渠道容器布局的TOP
    val containerTop: Int
        get() = payContainer!!.top

    //支付渠道列表布局的Y
    val channelListY: Int
        get() {
            // Index 1 of the on-screen location holds the list's Y position in screen pixels.
            val location = IntArray(2)
            channelList.getLocationOnScreen(location)
            return location[1]
        }

    //绑定支付渠道数据
    fun bindChannels(cashierData: CashierInfo, term: String?) {
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.isAutoMeasureEnabled = true
        // 1 为竖直方向
        linearLayoutManager.orientation = 1
        channelList.layoutManager = linearLayoutManager
        channelList.isNestedScrollingEnabled = false
        adapter = PayChannelAdapter2(
            activity, cashierData.channels as ArrayList<ChannelInfo>, 1, viewModel
        )
        var selectedIndex = 0
        var matchPre = false
        // This pass stops on the first match or on the first null or blank channel. With channels
        // [A, B, C] and term "B" the index ends at 1, while term "X" walks past every channel and
        // ends at 3.
        if (!TextUtils.isEmpty(term)) {
            for (channel in cashierData.channels) {
                // 渠道无效时选中下一个
                if (channel == null || TextUtils.isEmpty(channel.realChannel)) {
                    selectedIndex++
                    break
                }
                if (term.equals(channel.realChannel)) {
                    matchPre = true
                    break
                }
                selectedIndex++
            }
        }
        // The default channel is used only when the term found no match. With default "C" the
        // index becomes 2, and a null or blank channel before it stops the scan one position past
        // that channel.
        if (!TextUtils.isEmpty(cashierData.defaultPayChannel) && !matchPre) {
            selectedIndex = 0
            for (channel in cashierData.channels) {
                if (channel != null && !TextUtils.isEmpty(channel.realChannel)) {
                    if (cashierData.defaultPayChannel != channel.realChannel) {
                        selectedIndex++
                        continue
                    }
                    break
                }
                selectedIndex++
                break
            }
        }
        // An index past the end, such as 3 above, falls back to channel 0 for the fields but is
        // not passed to the adapter.
        if (selectedIndex < cashierData.channels.size) {
            adapter?.setSelectedIndex(selectedIndex)
        } else {
            selectedIndex = 0
        }
        channelList.adapter = adapter
        if (cashierData.channels.size > 0) {
            payChannelId = cashierData.channels[selectedIndex].payChannelId
            payChannel = cashierData.channels[selectedIndex].payChannel
            realChannel = cashierData.channels[selectedIndex].realChannel
            selectedChannel = cashierData.channels[selectedIndex]
        }
        adapter?.setOnChannelClickListener(object : PayChannelAdapter2.OnChannelClickListener {
            override fun onItemClick(view: View?, position: Int) {
                payChannelId = cashierData.channels[position].payChannelId
                payChannel = cashierData.channels[position].payChannel
                realChannel = cashierData.channels[position].realChannel
                selectedChannel = cashierData.channels[position]
                channelList.requestLayout()
            }
        })
    }

    init {
        channelList = rootView.findViewById<View>(R.id.order_pay_channel_list) as RecyclerView
        this.activity = activity
        payContainer = rootView.findViewById(R.id.order_pay_container)
        this.viewModel = viewModel
    }

    companion object
}
