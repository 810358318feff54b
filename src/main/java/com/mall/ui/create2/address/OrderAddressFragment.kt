/*
 * Lets the user pick, add, edit or delete a delivery address while submitting an order, then
 * finishes the host activity with the chosen address in a result intent. onCreate reads the
 * launching intent's data URI (orderId, isNoticeShow, deliverId, the delivers JSON array,
 * isSubmit) and the member id. onViewCreated then creates the AddressModel, binds views,
 * subscribes to the model's LiveData and opens either the list or a blank editor. listState tracks
 * which of the two panels is showing, and the arrow icon steps back through them. Save, update and
 * delete requests go to AddressModel, and its LiveData callbacks refresh the list, mark field
 * errors or end the page with "addressInfo"/"addressCode" extras.
 */
package com.mall.ui.create2.address

import android.app.Activity
import android.app.AlertDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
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
import android.widget.RelativeLayout
import android.widget.TextView

import app.player.AccountServiceImpl
import app.player.AddressActionListener
import app.player.AddressEditViewHolder
import app.player.AddressListAdapter
import app.player.AddressRepositoryImpl
import app.player.FormatUtils
import app.player.MallStatisticsReporter
import common.ResourceIds
import app.player.StatisticsReporter
import app.player.UiUtils

import com.alibaba.fastjson.JSON
import com.mall.base.BaseModel
import com.mall.base.ErrorList
import com.mall.base.ScreenUtils
import com.mall.base.context.MallContext
import com.mall.domain.address.bean.AddressResultBean
import com.mall.domain.create.submit.address.AddressEditBean
import com.mall.domain.create.submit.address.AddressItemBean
import com.mall.ui.address.event.AddressModel
import com.mall.ui.base.MallCustomFragment
import com.mall.ui.base.ViewTintUtils

class OrderAddressFragment: MallCustomFragment(), View.OnClickListener, AddressActionListener {
    private var titleView: TextView? = null
    private var loadingView: View? = null
    private var containerView: View? = null
    //添加地址type
    private var editLayout: View? = null
    private var addressRecycler: RecyclerView? = null
    private var nextButton: TextView? = null
    private var nextLayout: View? = null
    private var addressAdapter: AddressListAdapter? = null
    /**
     * True only when the editor was opened on an existing address; it decides between
     * updateAddress and saveAddress and whether the delete button shows.
     */
    private var editMode2: Boolean = false
    private var nameEditor: AddressEditViewHolder? = null
    private var phoneEditor: AddressEditViewHolder? = null
    private var areaEditor: AddressEditViewHolder? = null
    private var detailEditor: AddressEditViewHolder? = null
    private var saveButton: TextView? = null
    private var headView: View? = null
    private var addressModel: AddressModel? = null
    private var accountService: AccountServiceImpl? = null
    /**
     * Filled in onCreate from the account service; it is not read again in this class.
     */
    private var memberId: Long = 0
    private var listState: Int = 1 //1：查看列表，2：添加,编辑
    private var listArea: View? = null
    private var emptyView: View? = null

    private var deleteButton:TextView? = null

    //确定地址后需要回传值
    private var addressResult: AddressResultBean? = null
    /**
     * The address matching selectedId in the last list shown, or the item tapped in the list;
     * returnResult sends it back as "addressInfo".
     */
    private var selectedAddress: AddressItemBean? = null;

    //列表最大高度占屏幕高度的比例
    private var  ratio: Double = 0.4

    private var orderId: Long = 0;
    private var noticeShow: Int = 0;
    private var outsideView: View? = null;

    private var arrowIcon: ImageView? = null;
    private var nameLayout: View? = null
    private var phoneLayout: View? = null
    private var areaLayout: View? = null
    private var detailLayout: View? = null
    /**
     * Id from the "deliverId" query parameter; a nonzero value makes prioritizeDeliver move that
     * address to the top and preselect it.
     */
    private var deliverId: Long = 0
    /**
     * Parsed from the "delivers" JSON parameter; it seeds the model's list and is what the arrow
     * returns to when leaving the editor.
     */
    private var deliverList: List<AddressItemBean>? = null
    /**
     * Id of the address the adapter highlights; set by prioritizeDeliver or by the
     * deliverSelectedId observer.
     */
    private var selectedId: Long = 0
    private var editMode: Boolean = false

    /**
     * Set once a delete is confirmed, so every later exit goes through returnResult and asks the
     * caller to refresh.
     */
    var returnWithResult: Boolean = false

    /**
     * Counts changes of the default checkbox and is reported with each change as the "num"
     * statistic.
     */
    var checkNum: Int = 0

    private var defaultCheckBox: CheckBox? = null


    private var noticeView: View? = null


    companion object {}

    /**
     * Every parameter is optional, and a missing one leaves its field at the default. A present
     * but non-numeric orderId, isNoticeShow or deliverId makes toLong/toInt throw
     * NumberFormatException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mallContext = MallContext.getInstance()
        val serviceManager = mallContext.createRouter()
        val orderIdStr = activity?.intent?.data?.getQueryParameter("orderId")
        orderIdStr?.let {
            orderId = it.toLong()
        }
        val isNoticeShow = activity?.intent?.data?.getQueryParameter("isNoticeShow")
        isNoticeShow?.let {
            noticeShow = it.toInt()
        }

        val deliverid = activity?.intent?.data?.getQueryParameter("deliverId")
        deliverid?.let {
            deliverId = it.toLong()
        }

        val deliverStr = activity?.intent?.data?.getQueryParameter("delivers")
        deliverStr?.let {
            deliverList = JSON.parseArray(deliverStr, AddressItemBean::class.java)
        }

        // Only the presence of isSubmit matters; any value, even an empty one, sets editMode.
        val submit = activity?.intent?.data?.getQueryParameter("isSubmit")
        submit?.let {
            editMode = true
        }


        // The cast throws if the "account" service is not an AccountServiceImpl, and the !! throws
        // if getMid yields null.
        accountService = serviceManager.getService("account") as AccountServiceImpl
        memberId = accountService?.getMid()!!
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
                ResourceIds.LayoutRes2.mall_order_address_layout,
                container, false
        )
    }

    /**
     * The model must exist before bindViews and observeModel touch it. Observing comes before
     * showInitialState, so the list pushed into addressList there reaches the screen through the
     * refreshList observer.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        bindViews(view)

        observeModel()

        showInitialState()
    }

    private fun initViewModel() {
        addressModel = ViewModelProviders.of(this).get(AddressModel::class.java)
        addressModel?.addressRepo = AddressRepositoryImpl()
    }

    private fun bindViews(view: View) {
        titleView = view.findViewById(ResourceIds.IdRes2.addr_title)
        // A nonzero orderId means an existing order is being changed, so the title switches to the
        // update wording.
        if (orderId != 0L) {
            titleView?.text = UiUtils.getString(ResourceIds.StringRes2.mall_submit_address_update_title)
        }


        containerView = view.findViewById(ResourceIds.IdRes2.addr_container)

        loadingView = view.findViewById(ResourceIds.IdRes2.addr_loading_view)
        headView = view.findViewById(ResourceIds.IdRes2.addr_head)

        arrowIcon = view.findViewById(ResourceIds.IdRes2.addr_arrow)
        arrowIcon?.setOnClickListener(this)

        initListView(view)

        initEditViews(view)

        setNoticeVisible(if (noticeShow == 1) true else false)

    }

    /**
     * Inflating a ViewStub replaces it in the hierarchy, so on a repeated call findViewById
     * returns null for the stub and the area is looked up by its own id instead.
     */
    private fun initListView(view: View) {
        val listViewStub = view.findViewById<ViewStub>(ResourceIds.IdRes2.addr_list_area_stub)
        listArea = listViewStub?.inflate()
                ?: view.findViewById(ResourceIds.IdRes2.submit_addr_list_area)

        emptyView = view.findViewById(ResourceIds.IdRes2.submit_addr_empty_view)
        addressRecycler = view.findViewById(ResourceIds.IdRes2.submit_addr_recy)
        val layoutManager = LinearLayoutManager(activity)
        addressRecycler?.layoutManager = layoutManager
        addressAdapter = AddressListAdapter(activity, true)
        addressAdapter?.setActionListener(this)
        addressRecycler?.adapter = addressAdapter

        nextButton = view.findViewById(ResourceIds.IdRes2.next_btn)
        nextButton?.text = UiUtils.getString(ResourceIds.StringRes2.mall_submit_address_sure)
        nextButton?.setTextSize(16f)
        nextLayout = view.findViewById(ResourceIds.IdRes2.submit_addr_next)
        nextLayout?.setOnClickListener(this)

        // Puts the panel into list state before any data arrives; with null data the height
        // adjustment and the selectedAddress search are skipped.
        showAddressList(null)

        noticeView = view.findViewById(ResourceIds.IdRes2.submit_addr_notice)
        outsideView = view.findViewById(ResourceIds.IdRes2.addr_outside_view)
        outsideView?.setOnClickListener(this)
    }

    private fun initEditViews(view: View) {
        val stub = view.findViewById<ViewStub>(ResourceIds.IdRes2.addr_edit_layout_stub)
        editLayout =
                stub?.inflate() ?: view.findViewById(ResourceIds.IdRes2.submit_addr_edit_layout)
        // The editor stays hidden until showEditor makes it visible.
        editLayout!!.visibility = View.GONE
        nameLayout = view.findViewById(ResourceIds.IdRes2.submit_addr_edit_name)
        nameEditor = AddressEditViewHolder(nameLayout, 100, context)
        nameEditor?.setMaxLength(16)


        phoneLayout = view.findViewById(ResourceIds.IdRes2.submit_addr_edit_phone)
        phoneEditor = AddressEditViewHolder(phoneLayout, 101, context)

        areaLayout = view.findViewById(ResourceIds.IdRes2.submit_addr_edit_area)
        areaEditor = AddressEditViewHolder(areaLayout, 102, context)

        detailLayout = view.findViewById(ResourceIds.IdRes2.submit_addr_edit_detail)
        detailEditor = AddressEditViewHolder(
                detailLayout,
                103, context
        )
        detailEditor?.setMaxLength(100)
        detailEditor?.setMaxLength(100)
        defaultCheckBox = view.findViewById(ResourceIds.IdRes2.submit_addr_set_default)
        // CheckBox fires this listener whenever the checked state actually changes, including the
        // programmatic isChecked set in showEditor, so checkNum also counts those changes.
        defaultCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            checkNum++
            var statisticParam = HashMap<String,String>()
            statisticParam.put("num",FormatUtils.intToString(checkNum))
            StatisticsReporter.reportEvent(ResourceIds.StringRes2.mall_statistics_create_addrdetails_default, statisticParam)
            MallStatisticsReporter.trackPageClick(ResourceIds.StringRes2.mall_statistics_create_addrdetails_default_v3, statisticParam, ResourceIds.StringRes2.mall_statistics_address_page)

            // A checked box gets the icon tinted pink; an unchecked one gets the untinted icon
            // back.
            if (isChecked) {
                val indicator = UiUtils.getDrawable(ResourceIds.DrawableRes.mall_addr_edit_default_checkbox_icon)
                ViewTintUtils.applyTintRes(indicator, ResourceIds.ColorRes2.pink)
                defaultCheckBox?.buttonDrawable = indicator
            } else {
                defaultCheckBox?.buttonDrawable = UiUtils.getDrawable(ResourceIds.DrawableRes.mall_addr_edit_default_checkbox_icon)
            }
        }
        deleteButton = view.findViewById(ResourceIds.IdRes2.submit_addr_delete)
        deleteButton?.setOnClickListener(this)
        saveButton = view.findViewById(ResourceIds.IdRes2.submit_add_edit_ok)
        saveButton?.setTextSize(16f)
        saveButton?.setOnClickListener(this)

    }

    private fun showInitialState() {
        // The cast requires the container to sit in a RelativeLayout and to have layout params,
        // otherwise it throws; the margins are cleared to zero.
        val lp = containerView?.layoutParams as RelativeLayout.LayoutParams
        lp.setMargins(0, 0, 0, 0)
        containerView?.layoutParams = lp

        // A non-empty delivers list goes into the model and is shown through the addressList
        // observer, with its size reported as "num". With no addresses the page opens straight
        // into a blank add form.
        if(deliverList != null && deliverList!!.isNotEmpty()) {
            addressModel?.addressList?.setValue(deliverList as ArrayList<AddressItemBean?>)
            var statisticParam = HashMap<String,String>()
            statisticParam.put("num",FormatUtils.intToString(deliverList!!.size))
            MallStatisticsReporter.trackPageClick(ResourceIds.StringRes2.mall_statistics_create_addr_list_v3, statisticParam, ResourceIds.StringRes2.mall_statistics_address_page)
            StatisticsReporter.reportEvent(ResourceIds.StringRes2.mall_statistics_create_addr_list, statisticParam)
        } else {
            StatisticsReporter.reportEvent(ResourceIds.StringRes2.mall_statistics_create_addr_add, null)
            MallStatisticsReporter.trackPageClick(ResourceIds.StringRes2.mall_statistics_create_addr_add_v3, ResourceIds.StringRes2.mall_statistics_mall_order_submit_v2)
            showEditor(null)
        }
    }

    /**
     * Switches to list state and fills the adapter. It toggles the recycler and the empty view on
     * the adapter's item count, then sizes the list and finds the selected item.
     */
    private fun showAddressList(data: ArrayList<AddressItemBean>?) {
        // Reorders data in place, so the returned reference is not needed here; this call may also
        // change selectedId before the adapter reads it.
        prioritizeDeliver(data)

        listState = 1
        arrowIcon?.setImageDrawable(UiUtils.getDrawable(ResourceIds.DrawableRes.mall_submit_icon_fold))
        UiUtils.hideView(editLayout)
        editLayout?.visibility = View.GONE
        listArea?.visibility = View.VISIBLE
        nextLayout?.visibility = View.VISIBLE
        nextButton?.text =
                UiUtils.getString(ResourceIds.StringRes2.mall_order_submit_add_address)

        addressAdapter?.setItems(data, selectedId)
        addressAdapter?.refreshItems()

        if (addressAdapter?.itemCount == 0) {
            addressRecycler?.visibility = View.GONE
            emptyView?.visibility = View.VISIBLE
        } else {
            addressRecycler?.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
        }
        // If several items share selectedId the last one wins; if none matches, selectedAddress
        // stays null.
        if (data != null) {
            adjustListHeight(data)

            selectedAddress = null

            for(item in data) {
                if(item != null && item.id == selectedId) {
                    selectedAddress = item
                }
            }
        }

    }

    /**
     * Moves the address whose id equals deliverId to the front and selects it. Example: ids [5, 7,
     * 9] with deliverId 9 become [9, 5, 7] and selectedId becomes 9. If no id matches, the order
     * and selectedId are unchanged; if several match, the last one is moved.
     */
    private fun prioritizeDeliver(data: ArrayList<AddressItemBean>?):ArrayList<AddressItemBean>? {
        if(deliverId != 0L && data != null) {
            //移动地址到第一条
            var item: AddressItemBean? = null

            for(i in data) {
                if(i != null) {
                    if(i.id == deliverId) {
                        item = i
                        selectedId = deliverId
                    }
                }
            }
            item?.let {
                data?.remove(it)
                data.add(0, it)
            }
        }


        return data
    }

    /**
     * A null item opens a blank add form, and a non-null item opens the form prefilled for
     * editing. Storing the item in the model's selectedAddress lets readAddressFromForm write into
     * the same object and lets the delete button act on it.
     */
    private fun showEditor(item: AddressItemBean?) {
        listState = 2
        editLayout?.visibility = View.VISIBLE
        listArea?.visibility = View.GONE
        addressModel?.selectedAddress = item
        arrowIcon?.setImageDrawable(UiUtils.getDrawable(ResourceIds.DrawableRes.mall_submit_icon_unfold))

        val name = if (item == null) "" else item.name
        val phone = if (item == null) "" else item.phone
        val address = if (item == null) "" else item.addr
        nameEditor?.setTextAndHint(
                name,
                UiUtils.getString(ResourceIds.StringRes2.mall_submit_address_name)
        )

        phoneEditor?.setTextAndHint(
                phone,
                UiUtils.getString(ResourceIds.StringRes2.mall_submit_address_phone)
        )

        // The region picker gets province, city and district only when editing; for a new address
        // it receives null and shows its hint.
        var addressEdit: AddressEditBean? = null
        item?.let {
            addressEdit = AddressEditBean(
                    item.prov, item.provId, item.city, item.cityId, item.area, item.areaId
            )
        }
        areaEditor?.setAddress(
                addressEdit,
                UiUtils.getString(ResourceIds.StringRes2.mall_submit_address_direct)
        )

        detailEditor?.setTextAndHint(
                address,
                UiUtils.getString(ResourceIds.StringRes2.mall_submit_address_detail)
        )
        // def equal to 1 marks the default address; a new address starts unchecked with the
        // untinted icon.
        val defaultFlag = item?.def ?: 0
        defaultCheckBox?.isChecked = defaultFlag == 1
        val indicator = UiUtils.getDrawable(ResourceIds.DrawableRes.mall_addr_edit_default_checkbox_icon)
        if (defaultFlag == 1) {
            ViewTintUtils.applyTintRes(indicator, ResourceIds.ColorRes2.pink)
        }
        defaultCheckBox?.buttonDrawable = indicator
        editMode2 = item != null
        deleteButton?.visibility = if (!editMode2) View.GONE else View.VISIBLE
    }

    /**
     * Each observer is tied to the fragment's lifecycle and forwards one model stream to a
     * handler. The !! on selectedAddressResult throws if that stream ever delivers null.
     */
    private fun observeModel() {
        addressModel?.loading?.observe(this, Observer<Boolean> { t -> this.updateLoading(t)})

        addressModel?.error?.observe(this, Observer<Boolean> { t -> this.closeIfCancelled(t)})

        addressModel?.addressList?.observe(
                this,
                Observer<ArrayList<AddressItemBean?>> { t -> this.refreshList(t as ArrayList<AddressItemBean>?)}
        )
        addressModel?.deliverSelectedId?.observe(
                this,
                Observer<Long> { t -> this.selectAddressId(t)}
        )
        addressModel?.errorList?.observe(this, Observer<List<ErrorList>?> { t -> this.handleErrors(t)})

        addressModel?.operationResult?.observe(this, Observer<BaseModel> { t -> this.handleResult(t)})

        addressModel?.selectedAddressResult?.observe(this, Observer<AddressItemBean> { t -> this.returnAddress(t!!)})
    }

    /**
     * Only an explicit true on the error stream cancels the page; null or false is ignored.
     */
    private fun closeIfCancelled(isCancel: Boolean?) {
        if(isCancel != null && isCancel ) {
            cancelAndFinish()
        }
    }

    private fun updateLoading(isLoading: Boolean?) {
        loadingView?.visibility = if (isLoading == true) View.VISIBLE else View.GONE
    }

    private fun refreshList(addressList: ArrayList<AddressItemBean>?) {
        showAddressList(addressList)
    }

    /**
     * A null id becomes 0. For an id of 0 both checks run and the later one wins, so selectedId
     * ends up as deliverId. The adapter is then redrawn with the model's current list and that id.
     */
    private fun selectAddressId(addressId: Long?) {
        selectedId = addressId ?: 0
        if (addressId != null && addressId == 0L) {
            selectedId = addressModel?.addressList?.value?.get(0)?.id ?: 0
        }
        if (addressId != null && addressId == 0L) {
            selectedId = deliverId
        }
        addressAdapter?.setItems(addressModel?.addressList?.value, selectedId)
        addressAdapter?.refreshItems()
    }

    /**
     * Reusing the model's selectedAddress keeps the edited address's own identity, while a new
     * address starts from an empty bean. Region fields are overwritten only when the picker holds
     * a value, with missing parts falling back to "" or 0.
     */
    private fun readAddressFromForm(): AddressItemBean {
        val item = addressModel?.selectedAddress ?: AddressItemBean()
        item.name = nameEditor?.text
        item.phone = phoneEditor?.text
        if (areaEditor?.addressEdit != null) {
            val addressEdit = areaEditor?.addressEdit
            item.prov = addressEdit?.provinceName ?: ""
            item.provId = addressEdit?.provinceId ?: 0
            item.city = addressEdit?.cityName ?: ""
            item.cityId = addressEdit?.cityId ?: 0
            item.areaId = addressEdit?.distId ?: 0
            item.area = addressEdit?.distName ?: ""
        }
        item.addr = detailEditor?.text
        // The !! throws if the layout has no default checkbox.
        item.def = if (defaultCheckBox?.isChecked!!) 1 else 0
        return item
    }

    /**
     * codeType 1 finishes with RESULT_OK, addressResult serialized as "addressInfo" and
     * "addressCode" 0. -203 and -204 show the message and finish with RESULT_OK but no data. Any
     * other code only shows the message and keeps the page open, and a null result is ignored.
     */
    private fun handleResult(result: BaseModel?) {
        if (result != null) {
            when (result.codeType) {
                1 -> {
                    val addressInfo = JSON.toJSONString(addressResult)
                    val backIntent = Intent()
                    backIntent.putExtra("addressInfo", addressInfo)
                    backIntent.putExtra("addressCode", 0)
                    activity?.setResult(Activity.RESULT_OK, backIntent)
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
    }

    /**
     * In list state the arrow leaves the page. In editor state it goes back to the list built from
     * the launch-time delivers, not the model's current list, or leaves if there were none.
     */
    override fun onClick(view: View?) {

        if (view === nextLayout) {
            addAddress()
        } else if (view === saveButton) {
            onSaveClick()
        } else if (view === deleteButton) {
            confirmDelete(addressModel?.selectedAddress)
        } else if (view == arrowIcon) {
            //退出页面
            if (listState == 1) {
                finishOrReturn()
            } else if (listState == 2) {
                //回到上次的状态
                if (deliverList != null && deliverList!!.size != 0) {
                    showAddressList(deliverList as ArrayList<AddressItemBean>)
                } else {
                    finishOrReturn()
                }
            }

        } else if (view == outsideView) {
            //退出
            finishOrReturn()
        }

    }

    /**
     * Caps the list at ten entries: with 10 addresses only a toast appears, with 9 the blank
     * editor opens.
     */
    private fun addAddress() {
        val limit = addressModel?.addressList?.value?.size ?: 0
        if (limit >= 10) {
            UiUtils.showToast(UiUtils.getString(ResourceIds.StringRes2.mall_submit_address_limt))
        } else {
            StatisticsReporter.reportEvent(ResourceIds.StringRes2.mall_statistics_create_addrlist_add, null)
            MallStatisticsReporter.trackPageClick(ResourceIds.StringRes2.mall_statistics_create_addrlist_add_v3, ResourceIds.StringRes2.mall_statistics_address_page)
            showEditor(null)
        }
    }

    /**
     * Each empty field adds one to limit, marks that field and overwrites msg with its own tip.
     * One gap shows its specific tip, while two or more switch to the generic tip; for example,
     * empty name and phone give limit 2. Only a form with no tip set is read and sent as an update
     * or a new save.
     */
    private fun onSaveClick() {
        var msg = ""
        var limit = 0
        StatisticsReporter.reportEvent(ResourceIds.StringRes2.mall_statistics_create_addrdetails_confirm, null)
        MallStatisticsReporter.trackPageClick(ResourceIds.StringRes2.mall_statistics_create_addrdetails_confirm_v3, ResourceIds.StringRes2.mall_statistics_address_page)
        if (TextUtils.isEmpty(nameEditor?.text)) {
            limit++
            msg = UiUtils.getString(ResourceIds.StringRes2.mall_submit_address_tips_name)
            nameEditor?.showError()
        }
        if (TextUtils.isEmpty(phoneEditor?.text)) {
            limit++
            msg = UiUtils.getString(ResourceIds.StringRes2.mall_submit_address_tips_phone)
            phoneEditor?.showError()
        }
        if (areaEditor?.addressEdit == null) {
            limit++
            msg = UiUtils.getString(ResourceIds.StringRes2.mall_submit_address_tips_area)
            areaEditor?.showError()
        }
        if (TextUtils.isEmpty(detailEditor?.text)) {
            limit++
            msg = UiUtils.getString(ResourceIds.StringRes2.mall_submit_address_tips_detail)
            detailEditor?.showError()
        }
        if (limit > 1) {
            msg = UiUtils.getString(ResourceIds.StringRes2.mall_submit_address_tips_other)
        }
        if (!TextUtils.isEmpty(msg)) {
            UiUtils.showToast(msg)
        } else {
            val item = readAddressFromForm()
            if (editMode2) {
                addressModel?.updateAddress(item)
            } else {
                addressModel?.saveAddress(item)
            }
        }
    }

    /**
     * Maps server field codes to field highlights: -401 name, -402 phone, -403 region, -404
     * detail. Other codes are skipped.
     */
    private fun handleErrors(errors: List<ErrorList>?) {
        if (errors != null) {
            val count = errors.size
            for (i in 0 until count) {
                when (errors[i].errorCode) {
                    -401 -> nameEditor?.showError()
                    -402 -> phoneEditor?.showError()
                    -403 -> areaEditor?.showError()
                    -404 -> detailEditor?.showError()
                }
            }
        }
    }


    override fun onEditRequested(item: AddressItemBean?) {
        StatisticsReporter.reportEvent(ResourceIds.StringRes2.mall_statistics_create_addrlist_edit, null)
        MallStatisticsReporter.trackPageClick(ResourceIds.StringRes2.mall_statistics_create_addrlist_edit_v3, ResourceIds.StringRes2.mall_statistics_address_page)
        showEditor(item)
    }

    /**
     * Picking an address in the list returns it at once; the !! throws on a null item.
     */
    override fun onAddressChanged(item: AddressItemBean?) {
        selectedAddress = item;

        returnAddress(item!!)
    }

    /**
     * Reached both from the editor's delete button, with the model's selectedAddress, and from the
     * list adapter's listener; the deletion runs only after the dialog is confirmed.
     */
    override fun confirmDelete(item: AddressItemBean?) {
        StatisticsReporter.reportEvent(ResourceIds.StringRes2.mall_statistics_create_addrdetails_delete, null)
        MallStatisticsReporter.trackPageClick(ResourceIds.StringRes2.mall_statistics_create_addrdetails_delete_v3, ResourceIds.StringRes2.mall_statistics_address_page)
        showDeleteDialog(activity,item,UiUtils.getString(ResourceIds.StringRes2.mall_submit_address_delete_msg))
    }


    /**
     * Sends the picked address as "addressInfo", "addressCode" 0, and the model's whole current
     * list as "addressInfoList", then finishes.
     */
    private fun returnAddress(item: AddressItemBean) {
        item?.let {
            val addressInfo = JSON.toJSONString(item)
            val backIntent = Intent()
            backIntent.putExtra("addressInfo", addressInfo)
            backIntent.putExtra("addressCode", 0)
            val addressList = addressModel?.addressList?.value
            backIntent.putExtra("addressInfoList", JSON.toJSONString(addressList))
           activity?.setResult(Activity.RESULT_OK,backIntent)
            activity?.finish()
        }
    }

    /**
     * Confirming sets returnWithResult before calling deleteAddress, so a later exit reports
     * through returnResult with the refresh flag. Cancelling only closes the dialog.
     */
    private fun showDeleteDialog(activity: FragmentActivity?, address: AddressItemBean?, message: String?) {
        // 删除地址确认弹层
        val deleteDialog = AlertDialog.Builder(activity)
                .setPositiveButton(
                        "删除"
                ) { dialog, which ->
                    dialog.dismiss()
                    returnWithResult = true
                    addressModel?.deleteAddress(address)
                }
                .setNegativeButton("取消", DismissClickListener.instance)
                .create()
        if (message != null) {
            deleteDialog.setMessage(message)
        }
        deleteDialog.show()
    }

    /**
     * Gives each row 85dp, capped at 0.6 of the screen height. Example: with a 2000px screen at 3x
     * density, 4 rows take about 1020px and stay below the 1200px cap, while 5 rows would take
     * about 1275px and are clipped to 1200.
     */
    private fun adjustListHeight(data: ArrayList<AddressItemBean>) {
        ratio = 0.6

        val screenHeight = ScreenUtils.getScreenHeight(context)
        val maxHeight = ratio * screenHeight

        val lp = addressRecycler?.layoutParams

        val h = UiUtils.dp2px(context, 85f * data.size)

        if (h < maxHeight) {
            lp?.height = h
        } else {
            lp?.height = maxHeight.toInt()
        }
        addressRecycler?.layoutParams = lp
    }


    /**
     * Finishes with RESULT_CANCELED, an empty AddressResultBean as "addressInfo" and "addressCode"
     * -2.
     */
    private fun cancelAndFinish() {
        val addressInfo = JSON.toJSONString(AddressResultBean())
        val backIntent = Intent()
        backIntent.putExtra("addressInfo", addressInfo)
        backIntent.putExtra("addressCode", -2)
        activity?.setResult(Activity.RESULT_CANCELED, backIntent)
        activity?.finish()
    }

    /**
     * Ends the page without a result unless a delete was confirmed earlier, in which case
     * returnResult reports back.
     */
    private fun finishOrReturn() {
        if (returnWithResult) {
            returnResult()
        } else {
            activity?.finish()
        }
    }

    /**
     * The refresh flag is always sent; the address and list extras are added only when
     * selectedAddress is set.
     */
    private fun returnResult() {
        val backIntent = Intent()
        selectedAddress?.let {
            backIntent.putExtra("addressInfo", JSON.toJSONString(selectedAddress))
            backIntent.putExtra("addressCode", 0)
            val addressList = addressModel?.addressList?.value
            backIntent.putExtra("addressInfoList", JSON.toJSONString(addressList))
        }
        //刷新列表
        backIntent.putExtra("addressRefresh", "refresh")
        activity?.setResult(Activity.RESULT_OK, backIntent)
        activity?.finish()
    }


    private fun setNoticeVisible(show: Boolean) {
        noticeView?.visibility = if (show) View.VISIBLE else View.GONE
    }


    /**
     * Back navigation uses the same exit path as the arrow and the outside area.
     */
    override fun onNavigateBack() {
        finishOrReturn()
    }

    override fun getTitle(): String {
        return getString(ResourceIds.StringRes2.mall_statistics_address_list)
    }

    /**
     * Returns no report tag for this page.
     */
    override fun getReportTag(): String? {
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    /**
     * One shared instance serves as the delete dialog's cancel action and only dismisses the
     * dialog.
     */
    private class DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        companion object {
            val instance = DismissClickListener()
        }
    }
}
