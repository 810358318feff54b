/*
 * Shows the signed-in user's saved delivery addresses and lets them pick, add, edit or delete one,
 * then returns the pick to the launching activity or submits it for an existing order. onCreate
 * reads orderId, isNoticeShow and deliverId from the launch URI and the account id. onViewCreated
 * then builds the ViewModel, binds views, attaches LiveData observers and only then triggers the
 * load. Loaded lists flow from the model's addressList through showList into the adapter. The
 * adapter's callbacks (selection, edit, delete) update the fields and the model. The screen flips
 * between a list state and an edit-form state, tracked in state, and model results end the
 * activity through handleResult or the finish helpers.
 */
package com.mall.ui.address.view.list

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.app.Activity
import android.app.AlertDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle

import app.player.AccountServiceImpl
import app.player.AddressActionListener
import app.player.AddressEditViewHolder
import app.player.AddressListAdapter
import app.player.AddressRepositoryImpl
import app.player.MallStatisticsReporter
import common.R
import app.player.StatisticsReporter
import app.player.UiUtils

import com.alibaba.fastjson.JSON
import com.bilibili.lib.image.ScalableImageView
import com.mall.base.BaseModel
import com.mall.base.ErrorList
import com.mall.base.ScreenUtils
import com.mall.base.context.MallContext
import com.mall.domain.address.bean.AddressResultBean
import com.mall.domain.create.submit.address.AddressEditBean
import com.mall.domain.create.submit.address.AddressItemBean
import com.mall.ui.address.event.AddressModel
import com.mall.ui.base.MallCustomFragment

/**
 * Every click on the header, footer and form is routed to onClick, which tells views apart by
 * identity; adapter rows report back through the AddressActionListener overrides.
 */
class AddressListFragment : MallCustomFragment(), View.OnClickListener, AddressActionListener {

    /**
     * Created in initModel during onViewCreated, so it is null before that and every use goes
     * through a safe call.
     */
    private var model: AddressModel? = null

    /** Account. */
    private var accountService: AccountServiceImpl? = null
    /**
     * Taken from the account service in onCreate and passed to loadAddresses and submitAddress.
     */
    private var accountId: Long = 0L

    /**
     * Stays null until the adapter first reports a selection through onAddressChanged. After that
     * the same instance is overwritten on each later selection.
     */
    private var result: AddressResultBean? = null
    /**
     * Set both by showList, when an item matches selectedId, and by onAddressChanged; this is the
     * address sent by submitAddress.
     */
    private var selectedAddress: AddressItemBean? = null

    /**
     * 订单ID，
     * 如果大于0，则修改过后直接点击保存入库；
     * 等于0，则返回选中的地址给确认订单页面使用.
     */
    private var orderId: Long = 0L
    /** 是否显示修改订单Banner. */
    private var isNoticeShow: Int = 0

    /**
     * When nonzero, the address with this id is moved to the top of the list and becomes the
     * selection when the model reports id 0.
     */
    private var deliverId: Long = 0L

    private var loadingView: View? = null
    /** 顶部栏. */
    private var headView: View? = null
    private var titleView: TextView? = null
    private var arrowView: ImageView? = null
    private var circleButton: ScalableImageView? = null

    /** 页面一. */
    private var listArea: View? = null
    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null
    private var adapter: AddressListAdapter? = null

    private var nextLayout: View? = null
    private var nextBtn: TextView? = null

    private var noticeView: View? = null
    private var outsideView: View? = null

    /** 页面二. */
    private var editLayout: View? = null
    private var nameView: View? = null
    private var phoneView: View? = null
    private var areaView: View? = null
    private var detailView: View? = null

    private var nameEditor: AddressEditViewHolder? = null
    private var phoneEditor: AddressEditViewHolder? = null
    private var areaEditor: AddressEditViewHolder? = null
    private var detailEditor: AddressEditViewHolder? = null

    private var confirmView: View? = null
    private var deleteView: TextView? = null
    private var defaultCheckBox: CheckBox? = null

    /**
     * 1 means the list is showing, 2 means the edit form; the arrow click branches on it.
     */
    private var state: Int = 1
    /**
     * True only when the form was opened for an existing item; it picks update over save and shows
     * the delete button.
     */
    private var isEdit: Boolean = false

    /**
     * Handed to the adapter with each item set so it can mark the chosen row.
     */
    private var selectedId: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = MallContext.getInstance()
        val services = context.createRouter()

        // An absent parameter leaves the default 0. The values are parsed with toLong/toInt, so a
        // non-numeric value throws NumberFormatException here.
        activity?.intent?.data?.getQueryParameter("orderId")?.let {
            orderId = it.toLong()
        }
        activity?.intent?.data?.getQueryParameter("isNoticeShow")?.let {
            isNoticeShow = it.toInt()
        }
        activity?.intent?.data?.getQueryParameter("deliverId")?.let {
            deliverId = it.toLong()
        }

        // The service is looked up by the "account" key and cast directly to the concrete
        // implementation.
        accountService = services.getService("account") as AccountServiceImpl
        accountId = accountService?.mid!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.mall_address_layout, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: the model must exist before observers attach, and views must be bound
        // before any LiveData delivers, because the handlers write straight into those views.
        initModel()
        bindViews(view)
        observeModel()

        // Called last so the load's LiveData updates reach observers that are already registered.
        fetchAddresses()
    }

    private fun initModel() {
        // Scoped to this fragment, so the same model instance is returned after a configuration
        // change; the repository is reassigned on every view creation.
        this.model = ViewModelProviders.of(this).get(AddressModel::class.java)
        this.model?.addressRepo = AddressRepositoryImpl()
    }

    private fun bindViews(view: View) {
        this.titleView = view.findViewById(R.id.addr_title)
        // A nonzero orderId means an existing order's address is being changed, so the title is
        // swapped.
        if (0L != orderId) {
            titleView?.text = UiUtils.getString(R.string.mall_submit_address_update_title)
        }
        this.loadingView = view.findViewById(R.id.addr_loading_view)
        this.headView = view.findViewById(R.id.addr_head)
        this.arrowView = view.findViewById(R.id.addr_arrow)
        this.circleButton = view.findViewById(R.id.addr_circle_button)
        this.arrowView?.setOnClickListener(this)
        this.circleButton?.setOnClickListener(this)

        initRecyclerView(view)
        initEditViews(view)

        // initRecyclerView has already bound noticeView at this point; the banner shows only when
        // the parameter is exactly 1.
        setNoticeVisible(1 == isNoticeShow)
    }

    private fun initRecyclerView(view: View) {
        val listAreaStub: ViewStub? = view.findViewById(R.id.addr_list_area_stub)
        // The stub exists only until its first inflate; after that the inflated layout is found by
        // its own id instead.
        listArea = if (null != listAreaStub) listAreaStub.inflate() else view.findViewById(R.id.submit_addr_list_area)
        this.emptyView = view.findViewById(R.id.submit_addr_empty_view)
        this.recyclerView = view.findViewById<RecyclerView>(R.id.submit_addr_recy)
        val layoutManager = LinearLayoutManager(activity)
        this.recyclerView?.setLayoutManager(layoutManager)
        // Adapter.
        this.adapter = AddressListAdapter(activity, false)
        adapter?.setActionListener(this)
        // Inflated with no parent and added as the adapter's header row, which carries the add
        // action handled below.
        val headLayout = activity?.layoutInflater?.inflate(R.layout.mall_order_dialog_add_addr_layout, null, false)
        headLayout?.let { adapter?.addHeader(it) }
        adapter?.setRefreshListener(object : OnAddClickListener {
            // At most 10 addresses can exist. A list that has not loaded counts as empty.
            override fun onAddClick() {
                val count = model?.addressList?.value?.size ?: 0
                if (count >= 10) {
                    UiUtils.showToast(UiUtils.getString(R.string.mall_submit_address_limt))
                } else {
                    // The header is switched to arrow mode before the form opens, so the arrow's
                    // back behaviour in state 2 becomes available.
                    setViewMode(1)
                    showEditForm(null)
                }
            }
        })
        this.recyclerView?.setAdapter(this.adapter)

        this.nextBtn = view.findViewById(R.id.next_btn)
        nextBtn?.text = UiUtils.getString(R.string.mall_submit_address_sure)
        this.nextLayout = view.findViewById(R.id.submit_addr_next)
        nextLayout?.setOnClickListener(this)

        // The initial call with null shows the list state with no items. Because the list is null,
        // it skips the height, header-mode and selection steps.
        showList(null)

        this.noticeView = view.findViewById(R.id.submit_addr_notice)
        this.outsideView = view.findViewById(R.id.addr_outside_view)
        this.outsideView?.setOnClickListener(this)

    }

    private fun initEditViews(view: View) {
        val editLayoutStub: ViewStub? = view.findViewById(R.id.addr_edit_layout_stub)
        editLayout = if (null != editLayoutStub) editLayoutStub.inflate() else view.findViewById(R.id.submit_addr_edit_layout)
        // The form stays hidden until showEditForm makes it visible.
        editLayout!!.visibility = View.GONE
        // 收货人姓名
        this.nameView = view.findViewById(R.id.submit_addr_edit_name)
        this.nameEditor = AddressEditViewHolder(nameView, 100, context)
        // Limits the receiver name to 16 characters; the detail field below is limited to 100.
        this.nameEditor?.setMaxLength(16)
        // 手机号
        this.phoneView = view.findViewById(R.id.submit_addr_edit_phone)
        this.phoneEditor = AddressEditViewHolder(phoneView, 101, context)
        // 地址相关
        this.areaView = view.findViewById(R.id.submit_addr_edit_area)
        this.areaEditor = AddressEditViewHolder(areaView, 102, context)
        // 详细地址
        this.detailView = view.findViewById(R.id.submit_addr_edit_detail)
        this.detailEditor = AddressEditViewHolder(detailView, 103, context)
        this.detailEditor?.setMaxLength(100)
        this.detailEditor?.setMaxLength(100)
        // 是否默认地址
        this.defaultCheckBox = view.findViewById<CheckBox>(R.id.submit_addr_set_default)
        // 删除按钮
        this.deleteView = view.findViewById(R.id.submit_addr_delete)
        this.deleteView?.setOnClickListener(this)
        this.confirmView = view.findViewById(R.id.submit_add_edit_ok)
        this.confirmView?.setOnClickListener(this)
    }

    private fun fetchAddresses() {
        // Nothing is returned; the loaded list arrives later through the addressList observer,
        // which calls refreshList.
        model?.loadAddresses(accountId)
    }

    private fun showList(items: ArrayList<AddressItemBean?>?) {
        var addresses = items
        // prioritizeDeliverAddress reorders the same ArrayList in place, so the model's LiveData
        // value is reordered too.
        addresses = prioritizeDeliverAddress(addresses)

        this.state = 1
        arrowView?.setImageDrawable(UiUtils.getDrawable(R.drawable.mall_submit_icon_fold))
        UiUtils.hideView(editLayout)

        editLayout?.visibility = View.GONE
        listArea?.visibility = View.VISIBLE
        nextLayout?.visibility = View.VISIBLE
        nextBtn?.text = UiUtils.getString(R.string.mall_submit_address_sure)

        adapter?.setItems(addresses, selectedId)
        adapter?.refreshItems()

        // The empty view replaces the RecyclerView whenever the adapter reports zero items.
        if (null != adapter && adapter!!.itemCount == 0) {
            recyclerView?.visibility = View.GONE
            emptyView?.visibility = View.VISIBLE
        } else {
            recyclerView?.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
        }

        // With a null list, the header keeps its current mode and selectedAddress is left
        // unchanged.
        if (null != addresses) {
            adjustListHeight(addresses)
            setViewMode(2)
            // The loop keeps the last item whose id matches. If none matches, selectedAddress
            // keeps its previous value rather than being cleared.
            for (item in addresses) {
                if (item?.id == this.selectedId) {
                    selectedAddress = item
                }
            }
        }
    }

    /**
     * Moves the address whose id equals deliverId to index 0. For example, deliverId 7 with ids
     * [3, 7, 9] gives [7, 3, 9]. A zero deliverId, a null list or no match returns the list
     * untouched.
     */
    private fun prioritizeDeliverAddress(items: ArrayList<AddressItemBean?>?): ArrayList<AddressItemBean?>? {
        var target: AddressItemBean? = null
        if (0L != deliverId) {
            items?.let {
                for (item in items) {
                    if (item?.id == deliverId) {
                        target = item
                    }
                }
                if (null != target) {
                    items.remove(target)
                    items.add(0, target!!)
                }
            }
        }
        return items
    }

    private fun showEditForm(item: AddressItemBean?) {
        state = 2
        editLayout?.visibility = View.VISIBLE
        listArea?.visibility = View.GONE
        // The model holds the item being edited, or null for a new one; buildAddressFromForm later
        // writes into this same object.
        model?.selectedAddress = item
        arrowView?.setImageDrawable(UiUtils.getDrawable(R.drawable.mall_submit_icon_unfold))

        // A new address starts with empty text, so only the hints show.
        val name = if (item == null) "" else item.name
        val phone = if (item == null) "" else item.phone
        val address = if (item == null) "" else item.addr

        nameEditor?.setTextAndHint(name, UiUtils.getString(R.string.mall_submit_address_name))
        phoneEditor?.setTextAndHint(phone, UiUtils.getString(R.string.mall_submit_address_phone))
        var edit: AddressEditBean? = null
        if (null != item) {
            // The region picker gets a prefilled value only for an existing item; null leaves it
            // showing its hint.
            edit = AddressEditBean(item.prov, item.provId, item.city, item.cityId, item.area, item.areaId)
        }
        areaEditor?.setAddress(edit, UiUtils.getString(R.string.mall_submit_address_direct))
        detailEditor?.setTextAndHint(address, UiUtils.getString(R.string.mall_submit_address_detail))
        // def equal to 1 marks the default address and ticks the checkbox.
        val i = if (item != null) item.def else 0
        defaultCheckBox?.setChecked(i == 1)
        this.isEdit = item != null
        deleteView?.visibility = if (isEdit) View.VISIBLE else View.GONE
    }

    private fun observeModel() {
        // Each observer only forwards its LiveData value to a handler, using the fragment as
        // lifecycle owner.
        model?.loading?.observe(this, object: Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                setLoadingVisible(t)
            }
        })
        model?.cancelEvent?.observe(this, object: Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                handleCancel(t)
            }
        })
        model?.addressList?.observe(this, object: Observer<ArrayList<AddressItemBean?>> {
            override fun onChanged(items: ArrayList<AddressItemBean?>?) {
                refreshList(items)
            }
        })
        model?.deliverSelectedId?.observe(this, object: Observer<Long> {
            override fun onChanged(id: Long?) {
                onSelectedIdChanged(id)
            }
        })
        model?.errorList?.observe(this, object: Observer<List<ErrorList>> {
            override fun onChanged(errors: List<ErrorList>?) {
                showErrors(errors)
            }
        })
        model?.operationResult?.observe(this, object: Observer<BaseModel> {
            override fun onChanged(t: BaseModel?) {
                handleResult(t)
            }
        })
    }

    private fun handleCancel(cancel: Boolean?) {
        // Only an explicit true finishes the screen; false or null is ignored.
        if (cancel == true) {
            finishWithCancel()
        }
    }

    private fun setLoadingVisible(loading: Boolean?) {
        loadingView?.visibility = if (loading == true) View.VISIBLE else View.GONE
    }

    private fun refreshList(items: ArrayList<AddressItemBean?>?) {
        showList(items)
    }

    /**
     * A null id leaves selectedId at 0 and skips both checks below, because they test id itself,
     * not selectedId. When id is 0 and deliverId is set, the deliverId assignment runs last, so it
     * decides the final value.
     */
    private fun onSelectedIdChanged(id: Long?) {
        this.selectedId = id ?: 0L
        // Example: id 0, deliverId 0 and a first item with id 5 give selectedId 5; id 0 with
        // deliverId 8 gives 8 whatever the list holds.
        if (id == 0L) {
            val first = model?.addressList?.value?.firstOrNull()
            this.selectedId = first?.id ?: 0L
        }
        if (id == 0L && 0L != deliverId) {
            selectedId = deliverId
        }
        // The list is not reordered here; it is whatever the LiveData currently holds, which
        // showList may already have reordered.
        var list: ArrayList<AddressItemBean?>? = model?.addressList?.value

        adapter?.setItems(list, selectedId)
        adapter?.refreshItems()
    }

    private fun buildAddressFromForm(): AddressItemBean {
        // When editing, this changes the model's selected item in place rather than building a new
        // bean; for a new address a fresh bean is used.
        var address: AddressItemBean = model?.selectedAddress ?: AddressItemBean()
        address.name = nameEditor?.text
        address.phone = phoneEditor?.text
        // The region fields are overwritten only when the picker holds a value; otherwise an
        // edited item keeps its old region.
        if (null != areaEditor?.addressEdit) {
            val areaInfo = areaEditor?.addressEdit
            address.prov = areaInfo?.provinceName ?: ""
            address.provId = areaInfo?.provinceId ?: 0
            address.city = areaInfo?.cityName ?: ""
            address.cityId = areaInfo?.cityId ?: 0
            address.areaId = areaInfo?.distId ?: 0
            address.area = areaInfo?.distName ?: ""
        }
        address.addr = detailEditor?.text
        // The checkbox is bound in initEditViews, which always runs before the form can be
        // submitted.
        address.def = if (defaultCheckBox!!.isChecked) 1 else 0
        return address
    }

    private fun handleResult(result: BaseModel?) {
        if (null == result) {
            return
        }
        // Code 1 returns the current selection as JSON and finishes. Codes -203 and -204 show the
        // message, then finish with RESULT_OK but no data. Every other code only shows the message
        // and keeps the screen open.
        val codeType = result.codeType
        when (codeType) {
            1 -> {
                // This serializes the bean built by the last selection, not the address just
                // saved; it is null if nothing was ever selected.
                val json = JSON.toJSONString(this.result)
                val data = Intent()
                data.putExtra("addressInfo", json)
                data.putExtra("addressCode", 0)
                activity?.setResult(Activity.RESULT_OK, data)
                activity?.finish()
            }
            -203, -204 -> {
                UiUtils.showLongToast(result.codeMsg)
                activity?.setResult(Activity.RESULT_OK, null)
                activity?.finish()
            }
            else -> UiUtils.showLongToast(result.codeMsg)
        }
    }

    override fun onClick(view: View?) {
        if (view === this.nextLayout) {
            // With no order id, the selection goes straight back to the caller with addressCode 0.
            // Otherwise the selected address is submitted for the order, and the screen ends only
            // when operationResult arrives.
            if (0L == orderId) {
                val json = JSON.toJSONString(this.result)
                val data = Intent()
                data.putExtra("addressInfo", json)
                data.putExtra("addressCode", 0)
                activity?.setResult(Activity.RESULT_OK, data)
                activity?.finish()
            } else {
                model?.submitAddress(accountId, orderId, selectedAddress)
            }
        } else if (view === this.confirmView) {
            submitForm()
        } else if (view === this.deleteView) {
            confirmDelete(model?.selectedAddress)
        } else if (view === this.arrowView) {
            // In the list state the arrow leaves the screen. In the form state it redraws the list
            // from the current LiveData value, dropping any unsaved form input.
            if (this.state == 1) {
                finishWithBack()
            } else if (this.state == 2) {
                val addresses = model?.addressList?.value
                showList(addresses)
                setViewMode(2)
            }
        } else if (view === this.circleButton) {
            finishWithBack()
        } else if (view === this.outsideView) {
            // 设置外部点击返回
            finishWithBack()
        }
    }

    private fun submitForm() {
        StatisticsReporter.reportEvent(R.string.mall_statistics_create_addrdetails_confirm, null)
        MallStatisticsReporter
            .trackPageClick(
                R.string.mall_statistics_create_addrdetails_confirm_v3,
                R.string.mall_statistics_address_page
            )

        // Each empty field adds to count, overwrites msg with its own tip and highlights the
        // field. For example, empty name and phone give count 2 and the generic tip, while only an
        // empty detail gives the detail tip.
        var count = 0
        var msg = ""
        if (TextUtils.isEmpty(nameEditor?.text)) {
            count++
            msg = UiUtils.getString(R.string.mall_submit_address_tips_name)
            nameEditor?.showError()
        }
        if (TextUtils.isEmpty(phoneEditor?.text)) {
            count++
            msg = UiUtils.getString(R.string.mall_submit_address_tips_phone)
            phoneEditor?.showError()
        }
        if (null == areaEditor?.addressEdit) {
            count++
            msg = UiUtils.getString(R.string.mall_submit_address_tips_area)
            areaEditor?.showError()
        }
        if (TextUtils.isEmpty(detailEditor?.text)) {
            count++
            msg = UiUtils.getString(R.string.mall_submit_address_tips_detail)
            detailEditor?.showError()
        }
        if (count > 1) {
            msg = UiUtils.getString(R.string.mall_submit_address_tips_other)
        }
        // A save or update request is sent only when no check set a message.
        if (!TextUtils.isEmpty(msg)) {
            UiUtils.showToast(msg)
        } else {
            // isEdit, set by showEditForm, decides between updating the existing record and saving
            // a new one.
            val _address = buildAddressFromForm()
            if (isEdit) {
                model?.updateAddress(_address)
            } else {
                model?.saveAddress(_address)
            }
        }
    }

    /**
     * Server-side field errors only highlight the matching field; codes outside -401 to -404 are
     * ignored and no toast is shown here.
     */
    private fun showErrors(errors: List<ErrorList>?) {
        if (null == errors) {
            return
        }
        val count = errors.size
        for (i in 0 until count) {
            val item = errors[i]
            val code = item.errorCode
            when (code) {
                -401 -> this.nameEditor?.showError()
                -402 -> this.phoneEditor?.showError()
                -403 -> this.areaEditor?.showError()
                -404 -> this.detailEditor?.showError()
            }
        }
    }

    override fun onEditRequested(item: AddressItemBean?) {
        // The header switches to arrow mode first, so the arrow can bring the user back to the
        // list.
        setViewMode(1)
        showEditForm(item)
    }

    /**
     * Copies the chosen address into the result bean that the next button and a success code
     * return. postalCode receives the province id, and nationalCode and errMsg are always blank.
     */
    override fun onAddressChanged(address: AddressItemBean?) {
        this.selectedAddress = address
        if (null == this.result) {
            this.result = AddressResultBean()
        }
        this.result?.errMsg = ""
        this.result?.userName = address?.name ?: ""
        this.result?.postalCode = address?.provId ?: 0
        this.result?.provinceName = address?.prov ?: ""
        this.result?.cityName = address?.city ?: ""
        this.result?.countyName = address?.area ?: ""
        this.result?.detailInfo = address?.addr ?: ""
        this.result?.nationalCode = ""
        this.result?.telNumber = address?.phone ?: ""
        // Redrawn so the adapter shows the new selection.
        adapter?.refreshItems()
    }

    override fun confirmDelete(item: AddressItemBean?) {
        val msg = UiUtils.getString(R.string.mall_submit_address_delete_msg)
        showDeleteDialog(activity, item, msg)
    }

    /**
     * Deletion is requested only from the positive button; the negative button just closes the
     * dialog.
     */
    private fun showDeleteDialog(activity: FragmentActivity?, item: AddressItemBean?, msg: String?) {
        val dialog = AlertDialog.Builder(activity)
            .setPositiveButton("\u5220\u9664"
            ) { dialog, which ->
                dialog.dismiss()
                // The outcome arrives through the model's LiveData, not from this call.
                model?.deleteAddress(item)
            }
            .setNegativeButton("\u53d6\u6d88") { dialog, which -> dialog.dismiss() }
            .create()
        msg?.let { dialog.setMessage(it) }
        dialog.show()
    }

    /**
     * The list height is 40 dp for the header plus 95 dp per item, capped at 40% of the screen
     * height. For example, 3 items give 325 dp, which is 975 px at density 3; on a 2000 px screen
     * the cap is 800 px, so 800 is used.
     */
    private fun adjustListHeight(items: java.util.ArrayList<AddressItemBean?>) {
        val maxHeight = ScreenUtils.getScreenHeight(context) * 0.4
        val HEAD_HEIGHT = 40f // dp
        val ITEM_HEIGHT = 95f // dp
        val height = UiUtils.dp2px(context, HEAD_HEIGHT + ITEM_HEIGHT * items.size)
        val params = this.recyclerView?.getLayoutParams()
        if (height < maxHeight) {
            params?.height = height
        } else {
            params?.height = maxHeight.toInt()
        }
        this.recyclerView?.layoutParams = params
    }

    /**
     * Triggered by the model's cancel event. It returns an empty result bean with addressCode -2
     * and RESULT_CANCELED.
     */
    private fun finishWithCancel() {
        val result = AddressResultBean()
        val json = JSON.toJSONString(result)
        val data = Intent()
        data.putExtra("addressInfo", json)
        data.putExtra("addressCode", -2)
        activity?.setResult(Activity.RESULT_CANCELED, data)
        activity?.finish()
    }

    /**
     * Used for the arrow, the close button, an outside tap and system back. It returns an empty
     * result bean with addressCode -1 and RESULT_CANCELED.
     */
    private fun finishWithBack() {
        val result = AddressResultBean()
        val json = JSON.toJSONString(result)
        val data = Intent()
        data.putExtra("addressInfo", json)
        data.putExtra("addressCode", -1)
        activity?.setResult(Activity.RESULT_CANCELED, data)
        activity?.finish()
    }

    private fun setNoticeVisible(visible: Boolean) {
        noticeView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Mode 2 (list) shows the close button and mode 1 (form) shows the arrow; any other value
     * leaves both unchanged.
     */
    private fun setViewMode(mode: Int) {
        when (mode) {
            2 -> {
                this.circleButton?.visibility = View.VISIBLE
                this.arrowView?.visibility = View.GONE
            }
            1 -> {
                this.circleButton?.visibility = View.GONE
                this.arrowView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * System back always leaves the screen, even while the edit form is open, unlike the arrow in
     * state 2.
     */
    override fun onBackPressedAction() {
        finishWithBack()
    }

    override fun getPageName(): String {
        return getString(R.string.mall_statistics_address_list)
    }

    override fun getStatsKey(): String? {
        return null
    }

    companion object
}
