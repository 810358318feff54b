/*
 * Runs a buyer picker screen that lists, adds, edits and deletes buyers. onCreate reads the
 * starting list, selected id, notice text and photo flag from the query of the launching
 * activity's intent URI, creates CustomerViewModel and subscribes to its LiveData. The layout
 * switches between a list and an edit form, and `mode` tracks which one is showing. Add, update
 * and delete requests go to the view model, and their results return through dispatchOperateEvent,
 * which updates buyerList, activeCount, selectedId and the def flags. Selecting or saving a buyer
 * finishes the activity with that buyer and the whole list as JSON; other exits only report a
 * refresh flag.
 */
package com.mall.ui.create2.customer2

import android.app.Activity
import android.app.AlertDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView

import app.player.BuyerActionListener
import app.player.BuyerListAdapter
import app.player.CustomerHeaderViewHolder
import app.player.MallStatisticsReporter
import app.player.PhotoPickerHolder
import app.player.ResourceIds
import app.player.StatisticsReporter
import app.player.UiUtils

import com.alibaba.fastjson.JSON
import com.mall.base.ErrorList
import com.mall.base.ScreenUtils
import com.mall.domain.buyer.BuyerItemBean
import com.mall.domain.buyer.edit.BuyerEditResultBean
import com.mall.domain.create.submit.customer.CustomerOperateEvent
import com.mall.domain.create.submit.customer.UploadPhotoBean
import com.mall.domain.create.submit.customer.UploadPhotoEvent
import com.mall.ui.base.MallCustomFragment

/**
 * 购票人管理
 */

class CustomerFragment : MallCustomFragment(), View.OnClickListener, BuyerActionListener {

    /** 身份证图片 */
    private var frontCard: PhotoPickerHolder? = null
    /**
     * The front picker is created with index 0 and the back picker with index 1. onUploadPhoto
     * uses UploadPhotoEvent.type to pick one: 0 means front, any other value means back.
     */
    private var backCard: PhotoPickerHolder? = null
    // 当前编辑的购票人
    private var currentBuyer: BuyerItemBean? = null
    // 编辑前的购票人
    private var lastBuyer: BuyerItemBean? = null
    // 准备删除的购票人
    private var deleteBuyer: BuyerItemBean? = null
    // true 编辑  false  新建
    private var isEditing: Boolean = false
    /**
     * Shown only when buyerImageIsShow equals SHOW_PHOTO; otherwise the photo pickers stay hidden
     * and are not validated.
     */
    private var photoEditArea: View? = null
    private var defaultArea: View? = null
    // 空白处的区域
    private var outsideView: View? = null
    private var arrowView: ImageView? = null
    /**
     * Created in onCreate and handed to both PhotoPickerHolder instances in initEditArea, so
     * onCreate must run before bindViews.
     */
    private var viewModel: CustomerViewModel? = null
    // 是否显示购票人的照片  1 显示身份证照片
    private var buyerImageIsShow: Int = 0

    // 购票人的激活数量
    private var activeCount: Int = 0

    /**
     * Id of the buyer the adapter marks as selected, and the one updateDefaultId flags with def =
     * 1. 0 means no buyer is selected.
     */
    private var selectedId: Long = 0
    /**
     * Never null after onCreate. New buyers are inserted at index 0, and the whole list is
     * serialized back to the caller in returnResult.
     */
    private var buyerList: ArrayList<BuyerItemBean>? = null
    /**
     * Set after a successful add or delete. finishWithResult puts the "buyerRefresh" extra only
     * when this is true.
     */
    private var hasChanged: Boolean = false

    // 购票人列表
    private var listArea: View? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: BuyerListAdapter? = null
    private var nextButton: TextView? = null
    private var nextArea: View? = null
    /**
     * Shown above the name field in the edit form when it is not empty.
     */
    private var notifyText: String? = null

    // 当前模式   0为 收起模式  1为列表模式  2 编辑模式
    private var mode: Int = 0
    /**
     * Clicking it moves between modes, as decided in onClick.
     */
    private var headView: View? = null
    private var titleView: TextView? = null
    // 购票人为空
    private var emptyView: View? = null
    // 编辑区域
    private var editLayout: View? = null
    // 姓名提示
    private var notifyContainer: View? = null
    private var notifyTextView: TextView? = null
    // 姓名
    private var nameEditArea: View? = null
    // 身份证
    private var idNumEditArea: View? = null
    // 底部的按钮
    private var editNextArea: View? = null
    private var okButton: TextView? = null
    // 身份证的照片
    private var idFrontArea: View? = null
    private var idBehindArea: View? = null
    /**
     * Shown and hidden by the view model's loadingLiveData.
     */
    private var loadingView: View? = null
    // 姓名
    private var nameEditHelper: CustomerHeaderViewHolder? = null
    // 身份证
    private var idNumEditHelper: CustomerHeaderViewHolder? = null

    /**
     * Reads every launch parameter from the activity's intent URI. A non-numeric selectId or
     * buyerImageIsShow throws during parsing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this)
                .get<CustomerViewModel>(CustomerViewModel::class.java)
        // -------------------- 数据层 开始 --------------------
        var extraId_s = activity?.intent?.data?.getQueryParameter("selectId")
        if (null != extraId_s)
            // Reached only when the parameter exists, so the `!!` fails only if the intent or
            // activity changes between the two reads.
            selectedId = activity?.intent?.data?.getQueryParameter("selectId")?.toLong()!!
        // 获取购票人列表
        var customer_list = activity?.intent?.data?.getQueryParameter("buyers")
        if (!TextUtils.isEmpty(customer_list)) {
            // fastjson parses the JSON array of buyers, and the result is cast so rows can be
            // inserted and replaced in place.
            buyerList = JSON.parseArray(customer_list, BuyerItemBean::class.java) as ArrayList<BuyerItemBean>
        }
        // 添加购票人文案
        val notify = activity?.intent?.data?.getQueryParameter("notifyText")
        if (null != notify)
            notifyText = activity?.intent?.data?.getQueryParameter("notifyText")
        val image = activity?.intent?.data?.getQueryParameter("buyerImageIsShow")
        if (null != image)
            buyerImageIsShow = image.toInt()

        // An absent or empty "buyers" parameter leaves an empty list, so later code can use
        // buyerList without null checks.
        if (buyerList == null) {
            buyerList = ArrayList()
        }
        // Counts buyers whose status is 1. For example, statuses [1, 0, 1] give 2. The delete and
        // update handlers adjust this count later.
        activeCount = buyerList!!.count { it.status == 1 }
        // Registered in onCreate with the fragment as lifecycle owner, so results are delivered
        // only while the fragment is at least started.
        observeViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(ResourceIds.LayoutRes.mall_order_submit_customer_frag_layout, null, false)
    }

    override fun getTitle(): String? {
        return null
    }

    override fun getPageName(): String {
        return ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    private fun observeViewModel() {
        if (null != viewModel)
            viewModel?.operateLiveData?.observe(this, Observer<CustomerOperateEvent> { data -> dispatchOperateEvent(data) })
        if (null != viewModel)
            viewModel?.uploadPhotoLiveData?.observe(this, Observer<UploadPhotoEvent> { data -> onUploadPhoto(data) })
        if (null != viewModel)
            // A null value posted to loadingLiveData would throw at the `!!`.
            viewModel?.loadingLiveData?.observe(this, Observer<Boolean> { showLoading -> setLoadingState(showLoading!!) })
    }

    /**
     * Wires the header, list and edit areas, then picks the starting mode. A non-empty buyerList
     * opens the list; otherwise the empty form for a new buyer opens directly.
     */
    private fun bindViews(view: View) {
        arrowView = view.findViewById(ResourceIds.IdRes.submit_customer_arrow)
        titleView = view.findViewById(ResourceIds.IdRes.submit_customer_title)
        // 头部区域
        headView = view.findViewById(ResourceIds.IdRes.submit_customer_head)
        headView?.setOnClickListener(this)

        // 所有的购票人列表
        initListArea(view)
        // 初始化购票人
        initEditArea(view)

        // 空白部分
        outsideView = view.findViewById(ResourceIds.IdRes.submit_custome_outside_view)
        outsideView?.setOnClickListener { finishWithResult() }

        if (buyerList != null && buyerList?.isNotEmpty() == true) { // 展示购票人列表
            showBuyerList(buyerList)
        } else { // 无购票人时,直接展示添加购票人
            // 添加购票人
            StatisticsReporter.trackPageView(ResourceIds.StringRes.mall_statistics_create_pers_add, null)
            MallStatisticsReporter.trackPageClick(ResourceIds.StringRes.mall_statistics_create_pers_add_v3, ResourceIds.StringRes.mall_statistics_mall_order_submit_v2)
            // Passing null leaves isEditing false, so confirming the form sends an add request.
            showBuyerEdit(null)
        }
    }

    /**
     * init 购票人列表区域
     */
    private fun initListArea(view: View) {
        // The ViewStub exists only until it is first inflated, because inflation replaces it. When
        // the view is bound again, the lookup falls back to the already inflated list area by its
        // id.
        var listStub = view.findViewById<ViewStub>(ResourceIds.IdRes.submit_customer_list_area_stub)
        listArea = if (null != listStub) {
            listStub.inflate()
        } else {
            view.findViewById(ResourceIds.IdRes.submit_customer_list_area)
        }
        recyclerView = view.findViewById(ResourceIds.IdRes.submit_customer_recy)
        var linearLayoutManager = LinearLayoutManager(context)
        recyclerView!!.layoutManager = linearLayoutManager
        adapter = BuyerListAdapter(context)
        // Makes this fragment the receiver of onEditClick, onSelect and onDelete for each row.
        adapter?.apply { setActionListener(this@CustomerFragment) }
        recyclerView!!.adapter = adapter
        // 底部添加按钮
        nextButton = view.findViewById(ResourceIds.IdRes.next_btn)
        nextArea = view.findViewById(ResourceIds.IdRes.submit_customer_next)
        // Clicks reach onClick, which opens the add form only while in list mode.
        nextArea!!.setOnClickListener(this)
        // 空view
        emptyView = view.findViewById(ResourceIds.IdRes.submit_cunstomer_empty_view)
    }

    /**
     * 编辑购票人区域
     *
     */
    private fun initEditArea(view: View) {
        var editStub = view.findViewById<ViewStub>(ResourceIds.IdRes.submit_customer_edit_layout_stub)
        // Same stub-or-inflated lookup as the list area. The form starts hidden until
        // showBuyerEdit makes it visible.
        editLayout = if (null != editStub) editStub.inflate() else view.findViewById(ResourceIds.IdRes.submit_customer_edit_layout)
        editLayout!!.visibility = View.GONE
        // 姓名栏提示
        notifyContainer = editLayout!!.findViewById(ResourceIds.IdRes.mall_order_create_notify_container)
        notifyTextView = editLayout!!.findViewById(ResourceIds.IdRes.mall_order_create_notify_text)
        // 姓名
        nameEditArea = editLayout!!.findViewById(ResourceIds.IdRes.buyer_edit_name)
        // The name field limits input to 16 characters. The 100 and 101 passed to the two holders
        // are kept as given.
        nameEditHelper = CustomerHeaderViewHolder(nameEditArea, 100)
        nameEditHelper!!.setMaxLength(16)
        // 身份证号
        idNumEditArea = editLayout!!.findViewById(ResourceIds.IdRes.buyer_idnum_edit_id)
        idNumEditHelper = CustomerHeaderViewHolder(idNumEditArea, 101)
        idNumEditHelper?.hideBottomLine()
        // 可选位,身份证照片
        idFrontArea = editLayout!!.findViewById(ResourceIds.IdRes.submit_customer_id_front)
        // Each picker gets the view model so it can start uploads itself; the upload outcomes
        // arrive later in onUploadPhoto.
        frontCard = PhotoPickerHolder(idFrontArea!!, viewModel, 0, activity)
        idBehindArea = editLayout!!.findViewById(ResourceIds.IdRes.submit_customer_id_behind)
        backCard = PhotoPickerHolder(idBehindArea!!, viewModel, 1, activity)
        // 是否隐藏照片操作区域
        photoEditArea = editLayout!!.findViewById(ResourceIds.IdRes.buyer_photo_edit_area)
        defaultArea = editLayout!!.findViewById(ResourceIds.IdRes.buyer_edit_default_area)
        // 操作区域
        editNextArea = editLayout!!.findViewById(ResourceIds.IdRes.submit_customer_edit_next)
        okButton = editLayout!!.findViewById(ResourceIds.IdRes.next_btn)
        // The lookup is scoped to editLayout, so it finds the form's button even though the list
        // area uses the same next_btn id.
        okButton!!.setText(ResourceIds.StringRes.mall_ok)
        okButton!!.textSize = 16f
        editNextArea!!.setOnClickListener(this)

        loadingView = view.findViewById(ResourceIds.IdRes.loading_view)
    }

    /**
     * 展示购票人列表
     *
     * @param buyers 购票人集合
     */
    private fun showBuyerList(buyers: List<BuyerItemBean>?) {
        // Switches to MODE_LIST. Before the adapter receives the rows, the def flags are refreshed
        // from selectedId so the highlight and the default marker agree.
        mode = 1
        arrowView!!.setImageDrawable(UiUtils.getDrawable(ResourceIds.DrawableRes.mall_submit_icon_fold))
        // 编辑区域
        UiUtils.hideView(editLayout)
        editLayout!!.visibility = View.GONE


        listArea!!.visibility = View.VISIBLE
        nextArea!!.visibility = View.VISIBLE

        nextButton!!.also {
            it.text = UiUtils.getString(ResourceIds.StringRes.mall_submit_customer_add_new)
            it.textSize = 16f
        }
        listArea!!.visibility = View.VISIBLE
        // The empty view appears when buyerList is null or the passed list is empty; any other
        // case fills the RecyclerView.
        if (buyerList == null || buyers != null && buyers.size == 0) {
            emptyView!!.visibility = View.VISIBLE
            recyclerView!!.visibility = View.GONE
        } else {
            if (adapter != null) {
                // 更新默认buyerId (lastId -> nextId)
                updateDefaultId(selectedId)
                adapter!!.setItems(buyers as ArrayList<BuyerItemBean>, selectedId)
                adapter!!.notifyDataSetChanged()
            }
            emptyView!!.visibility = View.GONE
            recyclerView!!.visibility = View.VISIBLE
        }
        // The list height is recomputed on every showing because adds and deletes change
        // buyerList's size.
        updateListHeight()
    }

    /**
     * 编辑购票人区域
     */
    private fun showBuyerEdit(bean: BuyerItemBean?) {
        // Switches to edit mode (2) and fills the form from bean. With null, the fields, photo
        // URLs and error marks start blank, and isEditing becomes false, which makes confirmBuyer
        // add instead of update.
        mode = 2
        editLayout!!.visibility = View.VISIBLE
        listArea!!.visibility = View.GONE
        emptyView!!.visibility = View.GONE

        // buildBuyer copies id, status, tel and uid from this bean, so it must be set before the
        // user confirms.
        currentBuyer = bean

        if (!TextUtils.isEmpty(notifyText)) {
            notifyContainer!!.visibility = View.VISIBLE
            notifyTextView!!.text = notifyText
        } else {
            notifyContainer!!.visibility = View.GONE
        }

        arrowView!!.setImageDrawable(UiUtils.getDrawable(ResourceIds.DrawableRes.mall_submit_icon_fold))

        // 姓名
        var name: String? = if (bean != null) bean!!.name else ""
        // 证件号
        var idCard: String? = if (null != bean) bean!!.idCard else ""
        nameEditHelper!!.setTextAndHint(name, UiUtils.getString(ResourceIds.StringRes.mall_submit_customer_name))
        idNumEditHelper!!.setTextAndHint(idCard, UiUtils.getString(ResourceIds.StringRes.mall_submit_customer_id))

        // Error code 101 marks the name field, 102 marks the id field, and ERROR_ALL (200) marks
        // both. Any other code marks nothing.
        if (bean != null) {
            val errorCode = bean.errorCode
            when (errorCode) {
                101 -> nameEditHelper!!.showError()
                102 -> idNumEditHelper!!.showError()
                ERROR_ALL -> {
                    nameEditHelper!!.showError()
                    idNumEditHelper!!.showError()
                }
            }
        }

        // 是否显示照片区域
        photoEditArea!!.visibility = if (buyerImageIsShow == SHOW_PHOTO) View.VISIBLE else View.GONE
        // Always hidden in this form, whatever the photo flag.
        defaultArea!!.visibility = View.GONE

        val cardImgFront: String? = if (bean != null) bean.cardImgFront else ""
        val cardImgBack: String? = if (bean != null) bean.cardImgBack else ""

        frontCard!!.setPhotoUrl(cardImgFront)
        frontCard!!.setAddTips(UiUtils.getString(ResourceIds.StringRes.mall_buyer_add_front_tips))
        backCard!!.setPhotoUrl(cardImgBack)
        backCard!!.setAddTips(UiUtils.getString(ResourceIds.StringRes.mall_buyer_add_behind_tips))
        // Set last because confirmBuyer decides between update and add from this flag.
        isEditing =  bean != null
    }

    /**
     * 切换展开或收起视图
     */
    override fun onClick(v: View) {
        // The header acts by mode. In MODE_SELECT it opens the list when the view model's
        // customerListLiveData has items, and the add form otherwise. In MODE_LIST it closes the
        // screen. In edit mode it returns to the local list, or closes the screen if that list is
        // empty.
        if (v == headView) {
            if (mode == MODE_SELECT) { // 收起状态
                if (viewModel?.customerListLiveData?.value != null && viewModel?.customerListLiveData?.value!!.isNotEmpty()) {
                    StatisticsReporter.trackPageView(ResourceIds.StringRes.mall_statistics_create_pers_list, null)
                    MallStatisticsReporter.trackPageClick(ResourceIds.StringRes.mall_statistics_create_pers_list_v3, ResourceIds.StringRes.mall_statistics_buyer_page)
                    showBuyerList(buyerList)
                } else {
                    StatisticsReporter.trackPageView(ResourceIds.StringRes.mall_statistics_create_pers_add, null)
                    MallStatisticsReporter.trackPageClick(ResourceIds.StringRes.mall_statistics_create_pers_add_v3, ResourceIds.StringRes.mall_statistics_mall_order_submit_v2)
                    showBuyerEdit(null)
                }
            } else if (mode == MODE_LIST) {
                finishWithResult()
            } else {
                if (buyerList != null && buyerList?.isNotEmpty() == true) {  // 列表不为空
                    showBuyerList(buyerList)
                } else {
                    finishWithResult()
                }
            }
        } else if (v == nextArea) {
            // Has no effect outside list mode; in edit mode the form's own button is editNextArea.
            if (mode == MODE_LIST) { // 列表模式
                StatisticsReporter.trackPageView(ResourceIds.StringRes.mall_statistics_create_pers_list_add, null)
                MallStatisticsReporter.trackPageClick(ResourceIds.StringRes.mall_statistics_create_pers_list_add_v3, ResourceIds.StringRes.mall_statistics_buyer_page)
                showBuyerEdit(null)
            }
        } else if (v == editNextArea) {
            confirmBuyer()
        }
    }

    /**
     * Ignores null or unsuccessful events. Type 0 goes to the add handler, 1 to update, 2 to
     * delete, and any other type is dropped.
     */
    private fun dispatchOperateEvent(event: CustomerOperateEvent?) {
        if (event == null || !event.success) {
            return
        }
        // 0 新增  1 编辑  2 删除
        when (event.type) {
            0 -> handleAddResult(event)
            1 -> handleUpdateResult(event)
            2 -> handleDeleteResult(event)
        }
    }

    /**
     * Routes by event.type: 0 goes to the front picker, anything else to the back picker. A
     * successful event whose bean has codeType 1 shows the uploaded URL. Any other codeType clears
     * the picker and toasts codeMsg. A failed event only clears the picker. A null event throws at
     * the `!!`.
     */
    fun onUploadPhoto(event: UploadPhotoEvent?) {
        if (event!!.success) {
            var data = event.obj
            if (data is UploadPhotoBean) {
                data?.apply {
                    if (codeType === 1) {
                        if (event.type === 0) {
                            frontCard!!.showPhotoUrl(vo.url)
                        } else {
                            backCard!!.showPhotoUrl(vo.url)
                        }
                    } else {
                        if (event.type === 0) {
                            frontCard!!.clearPhoto()
                        } else {
                            backCard!!.clearPhoto()
                        }
                        UiUtils.showToast(codeMsg)
                    }
                }
            }
        } else {
            if (event.type === 0) {
                frontCard!!.clearPhoto()
            } else {
                backCard!!.clearPhoto()
            }
        }
    }

    /**
     * 添加购票人结果
     * @param event 操作结果
     */
    private fun handleAddResult(event: CustomerOperateEvent) {
        // On codeType 1, the built currentBuyer gets the new id, becomes active and default, and
        // is inserted at the head of the list; then selectBuyer returns it and finishes. For
        // example, with list [A(id 5)] and createId 9, the list becomes [new(9), A] and only 9 has
        // def = 1.
        val obj = event.obj
        if (!event.success || obj !is BuyerEditResultBean) {
            return
        }
        val result = obj as BuyerEditResultBean
        if (result.codeType === 1) {
            hasChanged = true
            currentBuyer?.apply {
                id = result.createId
                status = 1
                def = 1
                // 更新列表视图
                (buyerList as ArrayList<BuyerItemBean>).add(0, this)
            }
            // Kept so selectBuyer can fall back to it if currentBuyer is null.
            lastBuyer = currentBuyer
            selectedId = result.createId
            activeCount++
            // 更新默认buyerId (lastId -> nextId)
            updateDefaultId(result.createId)
            selectBuyer(currentBuyer)
        } else {
            // On failure the form stays open. The first server error is toasted and every listed
            // error marks its field through showErrors.
            if (result.errorList != null && result.errorList.size > 0) {
                UiUtils.showToast(result.errorList[0].errorMsg)
                showErrors(result.errorList)
            } else {
                UiUtils.showToast(result.codeMsg)
            }
        }
    }

    /**
     * 删除购票人结果回调
     *
     * @param event 操作结果
     */
    private fun handleDeleteResult(event: CustomerOperateEvent) {
        // Matches the removed row by deleteBuyer's id, or by 0 if deleteBuyer is null. Then the
        // first remaining active buyer becomes the selection. Example: [A(1, active), B(2,
        // inactive), C(3, active)] with activeCount 2, deleting A leaves [B, C], activeCount 1 and
        // selectedId 3.
        val obj = event.obj
        if (obj == null || obj !is BuyerEditResultBean) {
            return
        }
        val result = obj as BuyerEditResultBean
        val deleteId = if (deleteBuyer != null) deleteBuyer!!.id else 0L
        if (result.codeType === 1) {
            hasChanged = true
            // With an empty list nothing changes, and the list view is not redrawn.
            if (buyerList != null && buyerList!!.size > 0) {
                var removeIndex = 0
                for (i in 0 until buyerList!!.size) {
                    if (deleteId == buyerList!![i].id) {
                        removeIndex = i
                        if (activeCount == 1) {
                            activeCount--
                        } else if (activeCount > 1) {
                            if (buyerList!![i].status == 1) activeCount--
                        }
                    }
                }
                buyerList?.removeAt(removeIndex)
                if (activeCount > 0) {
                    buyerList?.apply {
                        var active = firstOrNull{ it.status == 1 }
                        active?.also {
                            lastBuyer = it
                            selectedId = it.id
                        }
                    }

                } else {
                    // With no active buyers left, the selection is cleared, so updateDefaultId(0)
                    // resets every def flag.
                    lastBuyer = null
                    selectedId = 0
                }
                // 更新默认buyerId (lastId -> nextId)
                updateDefaultId(selectedId)
                showBuyerList(buyerList)
            }
        } else {
            // On failure the list and counts stay as they were; only the server message is shown.
            UiUtils.showToast(result.codeMsg)
        }
    }

    /**
     * 编辑购票人结果回调
     * @param event 操作结果
     */
    private fun handleUpdateResult(event: CustomerOperateEvent) {
        // On success, every row whose id equals updateId is replaced by the built currentBuyer. An
        // inactive edited buyer becomes active and raises activeCount. Afterwards the buyer is
        // returned through selectBuyer. On failure, currentBuyer is restored to the pre-edit bean
        // that confirmBuyer saved in lastBuyer.
        val obj = event.obj
        if (obj == null || obj !is BuyerEditResultBean) {
            return
        }
        val result = obj as BuyerEditResultBean
        if (result.codeType === 1 && buyerList != null && buyerList!!.size > 0) {
            for (i in 0 until buyerList!!.size) {
                val updateId = result.updateId
                val item = buyerList?.get(i)
                var curr = currentBuyer
                if (null != item && updateId == item.id && null != curr) {
                    curr.apply {
                        id = result.updateId
                        if (status == 0) {
                            status = 1
                            activeCount++
                        }
                    }
                    selectedId = result.updateId
                    // The list row is replaced with a fresh object, not changed in place, because
                    // buildBuyer made a copy.
                    buyerList!![i] = curr
                    lastBuyer = currentBuyer
                }
            }
            // 更新默认buyerId (lastId -> nextId)
            updateDefaultId(result.updateId)
            selectBuyer(currentBuyer)
        } else {
            // Restoring the original bean means the next confirm builds from its id and status,
            // not from the rejected copy.
            currentBuyer = lastBuyer
            if (result.errorList != null && result.errorList.size > 0) {
                UiUtils.showToast(result.errorList[0].errorMsg)
                showErrors(result.errorList)
            } else {
                UiUtils.showToast(result.codeMsg)
            }
        }
    }

    /**
     * Scans every entry: -501 marks the name field and -502 marks the id field, so both can be
     * marked at once. Other codes are ignored.
     */
    private fun showErrors(errorList: List<ErrorList>) {
        for (i in 0 until errorList.size) {
            val value = errorList[i].errorCode
            when (value) {
                -501 -> nameEditHelper!!.showError()
                -502 -> idNumEditHelper!!.showError()
                else -> {
                }
            }
        }
    }

    /**
     * 确定购票人
     */
    private fun confirmBuyer() {
        // 检测输入
        var label = ""
        // Each missing input raises count and replaces label, so a single gap shows its own tip.
        // Two or more gaps show the generic tip instead. Example: only the name missing shows the
        // name tip; both photos missing gives count 2 and the generic tip.
        var count = 0

        StatisticsReporter.trackPageView(ResourceIds.StringRes.mall_statistics_create_pers_details_confirm, null)
        MallStatisticsReporter.trackPageClick(ResourceIds.StringRes.mall_statistics_create_pers_details_confirm_v3, ResourceIds.StringRes.mall_statistics_buyer_page)
        if (TextUtils.isEmpty(nameEditHelper!!.getText())) {
            label = UiUtils.getString(ResourceIds.StringRes.mall_submit_customer_tips_name)
            nameEditHelper!!.showError()
            count++
        }
        if (TextUtils.isEmpty(idNumEditHelper!!.getText())) {
            label = UiUtils.getString(ResourceIds.StringRes.mall_submit_customer_tips_id)
            idNumEditHelper!!.showError()
            count++
        }
        // Photos are required only when the screen was launched with the photo flag equal to
        // SHOW_PHOTO.
        if (buyerImageIsShow == SHOW_PHOTO) {
            if (TextUtils.isEmpty(frontCard!!.getPhotoUrl())) {
                label = UiUtils.getString(ResourceIds.StringRes.mall_submit_customer_id_label)
                count++
            }
            if (TextUtils.isEmpty(backCard!!.getPhotoUrl())) {
                label = UiUtils.getString(ResourceIds.StringRes.mall_submit_customer_id_label)
                count++
            }
        }
        if (count > 1) {
            label = UiUtils.getString(ResourceIds.StringRes.mall_submit_customer_tips)
        }

        if (!TextUtils.isEmpty(label)) {
            UiUtils.showToast(label)
        } else {

            // The pre-edit bean is saved before currentBuyer is replaced, so handleUpdateResult
            // can restore it if the server rejects the change.
            lastBuyer = currentBuyer
            currentBuyer = buildBuyer()
            // Overwrites the flag that buildBuyer copied from the edited bean with the screen's
            // own flag.
            currentBuyer!!.buyerImageIsShow = buyerImageIsShow

            // 更新购票人
            if (isEditing) {
                // The result comes back asynchronously through operateLiveData to
                // handleUpdateResult or handleAddResult.
                viewModel?.updateCustomerInfo(currentBuyer!!)
            } else {
                viewModel?.addCustomerInfo(currentBuyer!!)
            }
            UiUtils.hideView(editLayout)
        }
    }

    /**
     * 选中buyer
     *
     * @param bean 选中的购票人对象
     */
    private fun selectBuyer(bean: BuyerItemBean?) {
        // Returns bean, or else lastBuyer. When both are null it only sets the mode and the screen
        // stays open.
        mode = MODE_SELECT
        arrowView!!.setImageDrawable(UiUtils.getDrawable(ResourceIds.DrawableRes.mall_submit_icon_fold))
        if (bean != null) { // 点击选中
            returnResult(bean)
        } else { // 未选中 默认返回
            if (lastBuyer != null) {
                returnResult(lastBuyer!!)
            }
        }
    }

    /**
     * 发生数据变化,设置返回的resultCode
     */
    private fun finishWithResult() {
        // Without changes, the activity finishes without setting a result here.
        if (hasChanged) {
            val intent = Intent()
            intent.putExtra("buyerRefresh", 1)
            activity?.setResult(Activity.RESULT_OK, intent)

        }
        activity?.finish()
    }

    /**
     * 返回选中的buyer信息到上级界面
     */
    private fun returnResult(bean: BuyerItemBean) {
        // Sends the chosen buyer and the full current list as JSON, plus buyerCode 0, then
        // finishes.
        val buyerJson = JSON.toJSONString(bean)
        val intent = Intent()
        intent.putExtra("buyer", buyerJson)
        intent.putExtra("buyerCode", 0)
        intent.putExtra("buyerList", JSON.toJSONString(buyerList))
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    /**
     * 编辑buyer信息所用缓存
     */
    private fun buildBuyer(): BuyerItemBean {
        // Builds a new object, so the bean in buyerList stays untouched until the server confirms.
        // For a new buyer (currentBuyer null), id, status, tel and uid keep their defaults.
        val newBeann = BuyerItemBean()
        // 为新增buyer填充默认信息
        currentBuyer?.apply {
            newBeann.id = id
            newBeann.status = status
            newBeann.tel = tel
            newBeann.uid = uid
            // Inside apply this is the edited bean's own flag, not the fragment field;
            // confirmBuyer overwrites it afterwards.
            newBeann.buyerImageIsShow = buyerImageIsShow
        }

        newBeann.name = nameEditHelper!!.getText()
        newBeann.idCard = idNumEditHelper!!.getText()
        newBeann.cardImgFront = frontCard!!.getPhotoUrl()
        newBeann.cardImgBack = backCard!!.getPhotoUrl()
        return newBeann
    }

    override fun onEditClick(bean: BuyerItemBean) {
        StatisticsReporter.trackPageView(ResourceIds.StringRes.mall_statistics_create_pers_list_edit, null)
        MallStatisticsReporter.trackPageClick(ResourceIds.StringRes.mall_statistics_create_pers_list_edit_v3, ResourceIds.StringRes.mall_statistics_buyer_page)
        showBuyerEdit(bean)
    }

    override fun onSelect(bean: BuyerItemBean?) {
        // A null bean keeps the old selectedId, and selectBuyer then falls back to lastBuyer.
        bean?.id?.let { selectedId = it }
        selectBuyer(bean)
    }

    override fun onDelete(bean: BuyerItemBean) {
        StatisticsReporter.trackPageView(ResourceIds.StringRes.mall_statistics_create_pers_list_delete, null)
        MallStatisticsReporter.trackPageClick(ResourceIds.StringRes.mall_statistics_create_pers_list_delete_v3, ResourceIds.StringRes.mall_statistics_buyer_page)
        // Stored so the confirm button and handleDeleteResult know which buyer to remove.
        deleteBuyer = bean
        // Throws if the fragment is no longer attached to a context.
        showDeleteDialog(context!!, UiUtils.getString(ResourceIds.StringRes.mall_submit_customer_delete_msg))
    }

    /**
     * The positive button sends the delete request for deleteBuyer. The negative button clears
     * deleteBuyer, while dismissing the dialog in any other way leaves it set.
     */
    private fun showDeleteDialog(context: Context, msg: String?) {
        if (deleteBuyer == null) {
            return
        }
        val dialog = AlertDialog.Builder(context)
                .setPositiveButton("删除", DialogInterface.OnClickListener(fun(dialog: DialogInterface?, arg: Int) {
                    dialog?.dismiss()
                    viewModel?.deleteCustomerInfo(deleteBuyer!!)
                }))
                .setNegativeButton("取消",DialogInterface.OnClickListener(fun(dialog: DialogInterface?,arg: Int) {
                    dialog?.dismiss();
                    deleteBuyer = null
                }) )
                .create()
        if (msg != null) {
            dialog.setMessage(msg)
        }
        dialog?.show()
    }

    private fun setLoadingState(loading: Boolean) {
        loadingView?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /**
     * Sizes the list at 50dp per buyer, capped at 60% of the screen height. For example, with a
     * 2000px screen and 50dp = 150px, 5 buyers give 750px, and 10 buyers give 1500px, which is
     * capped to 1200px.
     */
    private fun updateListHeight() {
        val height = ScreenUtils.getScreenHeight(context) * 0.6
        val itemHeight = UiUtils.dp2px(context, 50f)
        val youhui = buyerList?.size ?: 0
        val listTotalHeight = itemHeight * youhui
        val lp = recyclerView?.layoutParams
        if (listTotalHeight < height) {
            lp?.height = listTotalHeight
        } else {
            lp?.height = height.toInt()
        }
        recyclerView?.layoutParams = lp
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 更新各购票人默认状态（与最后下单的购票人相关联）
     */
    private fun updateDefaultId(lastBuyerId: Long) {
        // Leaves exactly one def = 1, on the buyer with the matching id, and sets every other
        // buyer to 0. An id that matches nothing, such as 0, clears all flags.
        buyerList?.apply {
            for (buyerInfo in this) {
                if (lastBuyerId == buyerInfo.id) {
                    buyerInfo.def = 1
                } else {
                    buyerInfo.def = 0
                }
            }
        }
    }

    /**
     * Edit mode (2) has no constant; onClick treats any mode other than MODE_SELECT and MODE_LIST
     * as edit. SHOW_PHOTO is the buyerImageIsShow value that enables the photo area.
     */
    companion object {
        // 购票人标签状态
        const val ERROR_ALL = 200
        // 收起模式
        const val MODE_SELECT = 0 //收起
        const val MODE_LIST = 1  //展开 列表
        val SHOW_PHOTO = 1
    }

}
