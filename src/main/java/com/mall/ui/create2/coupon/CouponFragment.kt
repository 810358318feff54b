/*
 * Lets the user pick a coupon for a normal order or a presale order, then returns the choice to
 * the calling activity. initData parses the bean passed as JSON in the launch intent's URI query
 * and stores it in CouponViewModel's LiveData. The observers registered in onCreate route every
 * bean update to onDataChanged, which copies the coupon fields and calls refreshCouponVisibility
 * to show the list or a tip dialog. A switch header turns coupon use on or off, and adapter picks
 * arrive through dialogLiveData. Both paths end in finishWithResult, which sets the result and
 * closes the activity.
 */
package com.mall.ui.create2.coupon

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout

import app.player.ThemeUtils
import app.player.CommonDialog
import app.player.CouponListAdapter
import app.player.CouponSelectEvent
import app.player.UiUtils as DensityUtils
import app.player.R as R2
import app.player.MallStatisticsReporter
import app.player.StatisticsReporter
import app.player.SupportResourceIds

import com.alibaba.fastjson.JSON
import com.mall.base.context.MallContext
import com.mall.domain.create.presale.CouponCode
import com.mall.domain.create.presale.PreSaleDataBean
import com.mall.domain.create.submit.OrderInfoBean
import com.mall.ui.base.MallCustomFragment

import java.math.BigDecimal

/**
 * Implements View.OnClickListener so the title and outside area share one onClick handler that
 * closes the screen.
 */
class CouponFragment : MallCustomFragment(), View.OnClickListener {
    private var couponType: String? = null
    private var orderData: Any? = null
    private var rootView: View? = null
    private var listContainer: View? = null
    private var outsideView: View? = null
    private var titleView: View? = null
    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null
    private var adapter: CouponListAdapter? = null
    private var tipDialog: CommonDialog? = null
    private var couponSwitch: SwitchCompat? = null
    /**
     * Status code copied from the latest bean; after the first load, -700 to -703 make
     * refreshCouponVisibility show codeMsg in a dialog.
     */
    private var codeType = 0
    private var codeMsg: String? = null
    private var couponCodeList: List<CouponCode>? = null
    /**
     * The list and empty view are refreshed only when this equals 1.
     */
    private var couponListIsShow = 0
    private var couponCodeId: String? = null
    private var couponDesc: String? = null
    private var discountTotalMoneyAll: BigDecimal? = null
    private var isSelected = false
    /**
     * Holds the id returned as the result; "-1" stands for no coupon and is set when the switch is
     * turned off.
     */
    private var selectedCouponId: String? = null
    private var viewModel: CouponViewModel? = null

    /**
     * Threshold in updateListHeight: at this many coupons or more, the list is capped at a fixed
     * max height.
     */
    private val maxVisibleCount = 5
    /**
     * Suppresses the tip dialogs for the first data that arrives with couponListIsShow == 1.
     */
    private var isFirstLoad = true
    /**
     * When false, finishWithResult returns "-1" whatever selectedCouponId holds.
     */
    private var useCoupon = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are registered here, before initData pushes the intent beans into the same
        // LiveData in onViewCreated.
        viewModel = ViewModelProviders.of(this).get(CouponViewModel::class.java)
        observeViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so this is the view that initData and initViews later search
        // for their children.
        rootView = inflater.inflate(R2.layout.mall_order_submit_coupon_layout_v2, null, false)
        return rootView
    }

    private fun observeViewModel() {
        // Both bean streams go to the same onDataChanged, which tells them apart by runtime type.
        viewModel?.orderInfoLiveData?.observe(this, object : Observer<OrderInfoBean?> {
            override fun onChanged(anyBean: OrderInfoBean?) {
                this@CouponFragment.onDataChanged(anyBean)
            }
        })
        viewModel?.preSaleDataLiveData?.observe(this, object : Observer<PreSaleDataBean?> {
            override fun onChanged(anyBean: PreSaleDataBean?) {
                this@CouponFragment.onDataChanged(anyBean)
            }
        })
        // Adapter selection events, posted through the shared view model, end the screen via
        // onCouponResult.
        viewModel?.dialogLiveData?.observe(this, object : Observer<CouponSelectEvent?> {
            override fun onChanged(anyBean: CouponSelectEvent?) {
                this@CouponFragment.onCouponResult(anyBean)
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    private fun initData() {
        listContainer = rootView?.findViewById(R2.id.coupon_list_container)
        // Keeps the container at least 200dp tall, converted to pixels, even when the list is
        // short or empty.
        listContainer?.minimumHeight = DensityUtils.dp2px(MallContext.getInstance().application, 200.0f)
        initViews()

        // The query value is JSON parsed by fastjson; setting the LiveData value later triggers
        // onDataChanged through the observer.
        var orderInfo = activity?.intent?.data?.getQueryParameter("orderBean")
        if (orderInfo != null) {
            val bean = JSON.parseObject(orderInfo, OrderInfoBean::class.java)
            this.orderData = bean
            viewModel?.orderInfoLiveData?.value = bean
        }
        // If both parameters are present, orderData ends up as the presale bean because it is
        // assigned second.
        var preSaleData = activity?.intent?.data?.getQueryParameter("presaleBean")
        if (preSaleData != null) {
            val bean1 = JSON.parseObject(preSaleData, PreSaleDataBean::class.java)
            orderData = bean1
            viewModel?.preSaleDataLiveData?.value = bean1
        }
        val type: String?
        type = activity?.intent?.data?.getQueryParameter("type")
        // couponType is kept only when non-empty and is sent as the "type" field in the switch-off
        // statistics.
        if (!TextUtils.isEmpty(type)) {
            couponType = activity?.intent?.data?.getQueryParameter("type")
        }
    }

    private fun initViews() {
        titleView = rootView!!.findViewById(R2.id.coupon_list_title)
        titleView!!.setOnClickListener(this)
        recyclerView = rootView!!.findViewById(R2.id.coupon_recy)
        val layoutManager = LinearLayoutManager(getContext())
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView!!.setLayoutManager(layoutManager)
        // The adapter receives the view model, so item taps reach this fragment through
        // dialogLiveData rather than a direct callback.
        adapter = CouponListAdapter(viewModel)
        recyclerView!!.adapter = adapter
        emptyView = rootView!!.findViewById(R2.id.list_empty)
        outsideView = rootView!!.findViewById(R2.id.submit_coupon_outside_view)
        outsideView!!.setOnClickListener(this)
        // The switch row is added as the adapter's first header, sized to the item-height
        // dimension with a bottom margin.
        val switchHeaderView = activity?.layoutInflater?.inflate(R2.layout.mall_order_create_coupon_switch, null)
        if (switchHeaderView != null) {
            val resources = activity!!.resources
            val height = resources.getDimensionPixelOffset(R2.dimen.order_submit_item_height)
            // The height comes from the item-height dimension.
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            layoutParams.setMargins(0, 0, 0, resources.getDimensionPixelOffset(R2.dimen.order_detail_module_margin))
            switchHeaderView.layoutParams = layoutParams
            adapter!!.addHeader(switchHeaderView)
            couponSwitch = switchHeaderView.findViewById<View>(R2.id.coupon_switch) as SwitchCompat
            applySwitchDrawables()
            couponSwitch!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // Switching off clears every item's isSelect flag, stores "-1" into
                    // viewModel.sourceType, shrinks the list and empties the adapter.
                    if (!isChecked) {
                        if (couponCodeList != null && couponCodeList!!.size > 0) {
                            for (temp in couponCodeList!!) {
                                temp.isSelect = false
                            }
                        }
                        selectedCouponId = "-1"
                        updateSelection(false)
                        resetRecyclerHeight()
                        adapter!!.setCoupons(null)
                        useCoupon = false

                        // Statistics and finishing happen only if the order's current coupon is
                        // not already "-1"; if no coupon was applied, the screen stays open.
                        if (viewModel?.orderInfoLiveData?.value != null && !viewModel?.orderInfoLiveData?.value!!.couponCodeId.equals("-1")) {
                            val map = HashMap<String, String>()
                            couponType?.let { map.put("type", it) }
                            MallStatisticsReporter.trackPageClick(
                                R2.string.mall_statistics_create_order_coupon_notuse_v3,
                                map,
                                R2.string.mall_statistics_mall_order_submit_v2
                            )
                            StatisticsReporter.reportEvent(R2.string.mall_statistics_create_order_coupon_notuse_v3, map)
                            finishWithResult()
                        }

                        // Same as above for a presale order, with the presale statistics ids;
                        // useCoupon is false here, so the result is "-1".
                        if (viewModel?.preSaleDataLiveData?.value != null && !viewModel?.preSaleDataLiveData?.value!!.couponCodeId.equals("-1")) {
                            val map = HashMap<String, String>()
                            couponType?.let { map.put("type", it) }
                            MallStatisticsReporter.trackPageClick(
                                R2.string.mall_statistics_presale_coupon_notuse_v3,
                                map,
                                R2.string.mall_statistics_order_presale_page_name
                            )
                            StatisticsReporter.reportEvent(R2.string.mall_statistics_presale_coupon_notuse, map)
                            finishWithResult()
                        }

                    } else {
                        // Switching back on restores the list and preselects the first coupon
                        // without finishing; for example, three coupons leave the height as it was
                        // and mark item 0 selected.
                        if (null != couponCodeList && couponCodeList!!.size > 0) {
                            adapter!!.setCoupons(couponCodeList)
                            updateListHeight(couponCodeList!!.size)
                            couponCodeList!![0].isSelect = true
                            adapter!!.notifyDataSetChanged()
                            selectedCouponId = couponCodeList!![0].couponCodeId
                            useCoupon = true
                        } else {
                            // With no coupons to show, the empty view replaces the list and
                            // useCoupon stays false.
                            emptyView!!.visibility = View.VISIBLE
                            recyclerView!!.visibility = View.GONE
                            useCoupon = false
                        }
                    }
                }
            })
        }
    }

    /**
     * DrawableCompat.wrap yields tintable copies, so the color state lists can be applied; the
     * thumb uses MULTIPLY and the track SRC_IN blending.
     */
    private fun applySwitchDrawables() {
        val track: Drawable = ContextCompat.getDrawable(context!!, SupportResourceIds.drawable.abc_switch_track_mtrl_alpha)!!
        val thumb: Drawable = ContextCompat.getDrawable(context!!, SupportResourceIds.drawable.abc_switch_thumb_material)!!
        val wrappedThumb = DrawableCompat.wrap(thumb)
        val wrappedTrack = DrawableCompat.wrap(track)
        DrawableCompat.setTintMode(wrappedThumb, PorterDuff.Mode.MULTIPLY)
        DrawableCompat.setTintMode(wrappedTrack, PorterDuff.Mode.SRC_IN)
        val thumbColor = ContextCompat.getColorStateList(activity!!, R2.color.mall_selector_switch_thumb)
        val tintList = ThemeUtils.resolveTint(activity, thumbColor)
        DrawableCompat.setTintList(wrappedThumb, tintList)
        val trackColor = ContextCompat.getColorStateList(context!!, R2.color.mall_selector_switch_track)
        val tintList2 = ThemeUtils.resolveTint(activity, trackColor)
        DrawableCompat.setTintList(wrappedTrack, tintList2)
        couponSwitch!!.setThumbDrawable(wrappedThumb)
        couponSwitch!!.setTrackDrawable(wrappedTrack)
        couponSwitch!!.refreshDrawableState()
    }

    /**
     * Syncs selectedCouponId with viewModel.sourceType: false writes the local id into the view
     * model, true reads it back. Every call in this fragment passes false.
     */
    private fun updateSelection(selected: Boolean) {
        if (!selected) {
            viewModel?.sourceType = selectedCouponId
        } else {
            selectedCouponId = viewModel!!.sourceType
        }
        isSelected = selected
    }

    /**
     * Closing from the title or outside area sets no result; it only stores the current id in the
     * view model first.
     */
    override fun onClick(v: View) {
        if (v == titleView || v == outsideView) {
            updateSelection(false)
            activity?.finish()
        }
    }

    override fun getPageName(): String = ""
    override fun getTitle(): String? = null

    /**
     * A null or unknown argument leaves the fields unchanged but still reruns
     * refreshCouponVisibility.
     */
    fun onDataChanged(any: Any?) {
        if (any is PreSaleDataBean) {
            codeType = any.codeType
            couponListIsShow = any.couponListIsShow
            codeMsg = any.codeMsg
            couponCodeId = any.couponCodeId
            couponDesc = any.couponDesc
            discountTotalMoneyAll = any.discountTotalMoneyAll
            couponCodeList = any.couponCodeList
        } else if (any is OrderInfoBean) {
            codeType = any.codeType
            couponListIsShow = any.couponListIsShow
            codeMsg = any.codeMsg
            couponCodeId = any.couponCodeId
            couponDesc = any.couponDesc
            discountTotalMoneyAll = any.discountTotalMoneyAll
            couponCodeList = any.couponCodeList
        }

        refreshCouponVisibility()
    }

    private fun refreshCouponVisibility() {
        // Tip dialogs for -700 to -703 are skipped on the first load and shown on every later
        // update.
        if (!isFirstLoad) {
            if (codeType == -700 || codeType == -701 || codeType == -702 || codeType == -703) {
                showTipDialog(codeMsg)
            }
        }
        if (couponListIsShow == 1) {
            // The outer test accepts empty or "-1", but the inner one excludes "-1". Only an empty
            // or null id with codeType 1 shows the unavailable-coupon message; for example, id ""
            // with codeType 1 shows it, and id "-1" does not.
            if ((TextUtils.isEmpty(couponCodeId) || "-1" == couponCodeId) && !isFirstLoad) {
                if ("-1" != couponCodeId && codeType == 1) {
                    showTipDialog(DensityUtils.getString(R2.string.mall_order_unavailable_coupon))
                }
            }
            // isFirstLoad is cleared only on this branch, so while couponListIsShow isn't 1 the
            // dialogs stay suppressed.
            isFirstLoad = false
            showCouponList()
        }
    }

    private fun showCouponList() {
        if (couponCodeList != null && couponCodeList!!.size != 0) {
            recyclerView!!.visibility = View.VISIBLE
            emptyView!!.visibility = View.GONE
            // Items are bound only while the switch is on; otherwise the list stays empty although
            // visible.
            if (couponSwitch!!.isChecked) {
                adapter!!.setCoupons(couponCodeList)
                updateListHeight(couponCodeList!!.size)
            }
            // Unchecking programmatically fires the switch listener's off branch. Its finishing
            // step is skipped for the bean type that delivered this id, because that bean already
            // carries "-1".
            if (couponCodeId == "-1") {
                couponSwitch?.isChecked = false
            }
        } else {
            emptyView!!.visibility = View.VISIBLE
            recyclerView!!.visibility = View.GONE
        }
    }

    /**
     * A single dialog is created once and reused; its message and listener are reset on each call,
     * and any button dismisses it.
     */
    fun showTipDialog(message: String?) {
        if (tipDialog == null) {
            tipDialog = CommonDialog(activity)
        }
        tipDialog!!.setMessage(message)
        tipDialog!!.setNextText(DensityUtils.getString(R2.string.mall_ok))
        tipDialog!!.setListener(object : CommonDialog.OnButtonClickListener {
            override fun onButtonClick(i: Int) {
                tipDialog!!.dismiss()
            }
        })
        tipDialog!!.showWithType(1)
    }

    /**
     * Only raises or caps the height: five or more coupons get the max-height dimension, while
     * four or fewer keep the current height, which resetRecyclerHeight restores.
     */
    private fun updateListHeight(size: Int) {
        if (size >= maxVisibleCount) {
            val targetHeight = DensityUtils.getDimensionPixelSize(R2.dimen.mall_presale_module_coupon_list_max_height)
            val layoutParams = recyclerView!!.layoutParams as LinearLayout.LayoutParams
            layoutParams.height = targetHeight
            recyclerView!!.layoutParams = layoutParams
        }
    }

    /**
     * Used on switch-off to undo the cap set by updateListHeight.
     */
    private fun resetRecyclerHeight() {
        val layoutParams = recyclerView!!.layoutParams as LinearLayout.LayoutParams
        layoutParams.weight = -2.0f
        // The list shrinks back after being capped.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        recyclerView!!.layoutParams = layoutParams
    }

    /**
     * Records the picked id, reports statistics only for events whose isSelected is false, and
     * always finishes with the result.
     */
    fun onCouponResult(event: CouponSelectEvent?) {
        val couponSelectEvent = event
        if (couponSelectEvent != null) {
            selectedCouponId = couponSelectEvent.couponId
        }
        if (orderData != null) {
            if (!couponSelectEvent!!.isSelected && orderData is PreSaleDataBean) {
                val map = HashMap<String, String>()
                // The presale "type" field comes from the bean's cartOrderType rather than from
                // couponType.
                map.put("type", (orderData as PreSaleDataBean).cartOrderType.toString())
                MallStatisticsReporter.trackPageClick(
                    R2.string.mall_statistics_presale_choose_coupon_v3,
                    map,
                    R2.string.mall_statistics_order_presale_page_name
                )
                StatisticsReporter.reportEvent(R2.string.mall_statistics_presale_choose_coupon, map)
            } else if (!couponSelectEvent!!.isSelected && orderData is OrderInfoBean) {
                StatisticsReporter.reportEvent(R2.string.mall_statistics_create_order_coupon_choose, null)
                MallStatisticsReporter.trackPageClick(
                    R2.string.mall_statistics_create_order_coupon_choose_v3,
                    R2.string.mall_statistics_mall_order_submit_v2
                )
            }
        }
        updateSelection(false)
        finishWithResult()
    }

    /**
     * Result extra "coupon_select": for example, useCoupon true with selectedCouponId "12" returns
     * "12", and after switching off it returns "-1". The code -1 is Activity.RESULT_OK.
     */
    private fun finishWithResult() {
        val intent = Intent()
        if (useCoupon) {
            intent.putExtra("coupon_select", selectedCouponId)
        } else {
            intent.putExtra("coupon_select", "-1")
        }
        activity?.setResult(-1, intent)
        activity?.finish()
    }

    companion object
}
