/*
 * Shows a bottom-anchored dialog that lists renewal-card mails from LiveRoomUserViewModel, with
 * pull-to-refresh, paging, and per-row claim or delete actions. onViewCreated builds the views and
 * the row delegate, then links the adapter's load-more to the view model's mail load helper. It
 * clears mailInBoxData, starts observing it and triggers a refresh. Each (data, error) pair either
 * replaces the list, appends to it, or shows the empty or error view. Claim and delete results
 * come back through separate LiveData holding a success flag and a row position; the dialog
 * patches that row and resets the LiveData to null. The inbox icon and title are loaded and
 * observed on their own path, and the companion show() adds the dialog only when no fragment with
 * its tag is already added.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.title.renew

import android.arch.lifecycle.Observer
import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.DensityUtils2
import app.player.ResourceIds6
import app.player.d
import app.player.e
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.LoadMoreAdapter
import com.bilibili.norraria.skadapter.StatusViewAdapter
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRenewCardInBox
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.bililive.videoliveplayer.ui.roomv3.user.LiveRoomUserViewModel
import com.bilibili.bililive.videoliveplayer.ui.utils.NoticeTextUtils
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintImageView
import com.bilibili.magicasakura.widgets.TintTextView
import tv.danmaku.bili.widget.RecyclerView
import com.bilibili.norraria.videoliveplayer.ui.live.base.logd

/**
 * Acts as its own SwipeRefreshLayout listener, so a pull gesture goes to onRefresh and reloads
 * from the first page.
 */
class RenewCardInboxDialog : LiveRoomDialogFragment(), SwipeRefreshLayout.OnRefreshListener, LogTagProvider {
    override fun getLogTag(): String = "LiveRenewalCardInboxDialog"

    /**
     * Assigned in onCreate, which must run before onViewCreated because every observer and click
     * listener below reads it.
     */
    private lateinit var viewModel: LiveRoomUserViewModel


    /**
     * One adapter exists per dialog instance and has no rows until initRecyclerView registers the
     * mail delegate; RenewEmptyHolderFactory supplies its empty view.
     */
    private val adapter: LoadMoreAdapter =
            LoadMoreAdapter(null, RenewEmptyHolderFactory())


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fails fast with a message if the room never put the user view model in the map, instead
        // of leaving the lateinit field unset.
        viewModel = rootViewModel.viewModelMap[LiveRoomUserViewModel::class.java] as? LiveRoomUserViewModel
                ?: throw IllegalStateException("${LiveRoomUserViewModel::class.java.name} was not injected !")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        logd { "$this, on create view" }
        return inflater.inflate(ResourceIds6.Layout2.bili_live_dialog_renew_card_mail, container, false)
    }

    /**
     * initViews and initRecyclerView read view!!, which is only non-null once onCreateView has
     * returned, so they must be called from here and not earlier.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        logd { "$this, on view created" }
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initRecyclerView()
        val helper = viewModel.getMailLoadHelper()
        // The spinner stays on until the first non-null emission below turns it off.
        view.findViewById<SwipeRefreshLayout>(ResourceIds6.Id.srl).isRefreshing = true
        adapter.setLoadMoreListener { helper.loadNext() }
        // Clearing the value before observing keeps an old result from being rendered as a fresh
        // first page; the observer ignores null.
        viewModel.mailInBoxData.value = null
        viewModel.mailInBoxData.observe(this, "LiveRenewalCardInboxDialog", Observer { norraRiaRenewCardInboxAndErrorPair ->
            if (norraRiaRenewCardInboxAndErrorPair != null) {
                view.findViewById<SwipeRefreshLayout>(ResourceIds6.Id.srl).isRefreshing = false
                norraRiaRenewCardInboxAndErrorPair.first?.let {
                    // An empty first page shows the empty view and returns, so the error branch
                    // below is skipped for that emission.
                    if (it.mails.isNullOrEmpty() && helper.isFirstPage) {
                        StatusViewAdapter.showEmptyView(adapter)
                        return@Observer
                    }

                    // The helper's page state decides replace versus append. A refresh gives page
                    // one, which replaces every row; a loadNext result is appended. hasNext tells
                    // the adapter whether to keep offering load-more.
                    if (helper.isFirstPage) {
                        adapter.setFirstPage(
                                it.mails,
                                helper.hasNext
                        )
                    } else {
                        adapter.appendPage(
                                it.mails,
                                helper.hasNext
                        )
                    }
                }

                norraRiaRenewCardInboxAndErrorPair.second?.let { _ ->
                    if (helper.isFirstPage && !adapter.containsType(NorraRiaRenewCardInBox.Mail::class.java)) {
                        adapter.showErrorView {
                            helper.refresh()
                        }
                    }
                }
            }
        })


        viewModel.useRenewCardCallbackData.observe(this, "LiveRenewalCardInboxDialog", Observer {
            if (it != null) {
                // second is used as an adapter position. The cast assumes that position still
                // holds a Mail row when the result arrives.
                if (it.first == true) { //use mail success
                    val index = it.second
                    val item = adapter.getItem(index) as NorraRiaRenewCardInBox.Mail
                    item.setStatusAlreadyGet()
                    adapter.notifyItemChanged(index)
                }
                // Resetting to null stops the same result from being applied again; the null check
                // above skips that reset value.
                viewModel.useRenewCardCallbackData.value = null
            }
        })

        viewModel.deleteRenewCardCallbackData.observe(this, "LiveRenewalCardInboxDialog", Observer {
            if (it != null) {
                if (it.first == true) { //delete mail success
                    // On success the row at the reported position is removed from the adapter; on
                    // failure the list is left unchanged.
                    adapter.removeItemAt(it.second, true)
                }
                viewModel.deleteRenewCardCallbackData.value = null
            }
        })



        //刷新
        viewModel.getMailLoadHelper().refresh()

        // Icon and title are fetched here and observed below; updateInboxIconTitle runs after the
        // observer is attached.
        viewModel.loadInboxIcon()
        viewModel.inboxIconTitleData.observe(this, "LiveRenewalCardInboxDialog", Observer {
            if (it != null) {
                // Either half of the pair may be null, and each half is applied on its own, so a
                // title can update without an icon.
                it.first?.also { iconUrl ->
                    ImageLoader.getInstance().loadImage(iconUrl, view.findViewById<StaticImageView>(ResourceIds6.Id.iv_inbox))
                }
                it.second?.also { title ->
                    view.findViewById<TintTextView>(ResourceIds6.Id.ttv_inbox).run {
                        this.text = title
                    }
                }
            }

        })
        viewModel.updateInboxIconTitle()
    }

    override fun onRefresh() {
        viewModel.getMailLoadHelper().refresh()
    }

    /**
     * Sets up the refresh colors and listener and the close button, which dismisses with state
     * loss allowed.
     */
    private fun initViews() {
        view!!.findViewById<SwipeRefreshLayout>(ResourceIds6.Id.srl).setColorSchemeResources(ResourceIds6.Color2.theme_color_secondary)
        view!!.findViewById<SwipeRefreshLayout>(ResourceIds6.Id.srl).setOnRefreshListener(this)
        view!!.findViewById<TintImageView>(ResourceIds6.Id.iv_close).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    private fun initRecyclerView() {
        // Children are recycled on detach, and itemAnimator is set to null so notifyItemChanged
        // after a claim redraws the row without a change animation.
        val manager = LinearLayoutManager(context)
        manager.setRecycleChildrenOnDetach(true)
        view!!.findViewById<RecyclerView>(ResourceIds6.Id.rv_mail).run {
            this.layoutManager = manager
            overScrollMode = View.OVER_SCROLL_NEVER
            adapter = this@RenewCardInboxDialog.adapter
            itemAnimator = null
        }
        // Binds each Mail row. The click listener is set again on every bind, so it always acts on
        // the item currently bound to that holder.
        adapter.register(object : ItemDelegate<NorraRiaRenewCardInBox.Mail>() {
            val layout = ResourceIds6.Layout2.bili_live_item_renew_card_mail

            override fun createViewHolder(parent: ViewGroup): ItemViewHolder<NorraRiaRenewCardInBox.Mail> {
                return object : ItemViewHolder<NorraRiaRenewCardInBox.Mail>(parent.inflate2(layout)) {
                    override fun bindItem(item: NorraRiaRenewCardInBox.Mail) {
                        ImageLoader.getInstance().loadImage(item.url, itemView.findViewById<StaticImageView>(ResourceIds6.Id.card_img))
                        // A mail flagged as expired, or one with a negative expireDay, shows the
                        // expire label. Otherwise the day count is formatted in; for example,
                        // expireDay 3 gives the rest-day string with 3.
                        if (item.isExpired || item.expireDay < 0) {
                            itemView.findViewById<TintTextView>(ResourceIds6.Id.corner).run {
                                this.text = this@RenewCardInboxDialog.getString(ResourceIds6.LiveStringIds.live_renewal_expire)
                            }

                        } else {
                            val restDay = item.expireDay
                            itemView.findViewById<TintTextView>(ResourceIds6.Id.corner).run {
                                this.text = this@RenewCardInboxDialog.getString(ResourceIds6.LiveStringIds.live_renewal_title_rest_day, restDay)
                            }
                        }

                        itemView.findViewById<TintTextView>(ResourceIds6.Id.card_name).run {
                            this.text = item.name
                        }

                        val num = item.num
                        itemView.findViewById<TintTextView>(ResourceIds6.Id.num).run {
                            this.text = this@RenewCardInboxDialog.getString(ResourceIds6.LiveStringIds.live_renewal_num_inbox, num)
                        }

                        // The sender name is truncated to 16 before it is inserted into the sender
                        // string.
                        val truncateSenderString = NoticeTextUtils.truncateText(item.senderName, 16)
                        itemView.findViewById<TintTextView>(ResourceIds6.Id.sender).run {
                            this.text = this@RenewCardInboxDialog.getString(ResourceIds6.LiveStringIds.live_renewal_mail_sender, truncateSenderString)
                        }

                        itemView.findViewById<TintTextView>(ResourceIds6.Id.btn_get).run {
                            this.text = item.getBtnText(itemView.context)
                        }

                        // A waiting mail is claimed, an expired one is deleted, and a mail in any
                        // other state ignores the tap.
                        itemView.findViewById<TintTextView>(ResourceIds6.Id.btn_get).setOnClickListener {
                            //领取
                            if (item.isWaitingForGet) {
                                viewModel.useRenewCardInMail(item.mailId, h())
                            } else if (item.isExpired) {
                                //删除
                                viewModel.deleteRenewCardInMail(item.mailId, h())
                            }
                        }


                        // Mails with a white background get the gray button style; all others get
                        // the theme background with white text.
                        if (item.isWhiteBackground) {
                            itemView.findViewById<TintTextView>(ResourceIds6.Id.btn_get).run {
                                this.setBackgroundResource(ResourceIds6.Drawable2.bg_round_background_theme_6_gray)
                                this.setTextColorById(ResourceIds6.Color2.theme_color_live_horizontal_card_gray_text)
                            }
                        } else {
                            itemView.findViewById<TintTextView>(ResourceIds6.Id.btn_get).run {
                                this.setBackgroundResource(ResourceIds6.Drawable2.bg_round_background_theme_6)
                                this.setTextColorById(ResourceIds6.Color2.theme_color_text_white)
                            }
                        }
                    }
                }
            }
        })
    }

    override fun onStart() {
        logd { "$this, on start" }
        super.onStart()
        // The window spans the full width, is 305dp high (converted to pixels for the activity),
        // sits at the bottom and does not dim what is behind it.
        dialog.window?.apply {
            this.attributes.windowAnimations = ResourceIds6.Style.Live_Animation_PopPannel
            val w = ViewGroup.LayoutParams.MATCH_PARENT
            val h = DensityUtils2.dp2px(activity, 305f)
            this.setLayout(w, h)
            setDimAmount(0f)
            this.setGravity(Gravity.BOTTOM)
        }

    }

    /**
     * A configuration change closes the dialog instead of laying it out again.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        logd { "$this, on configuration changed" }
        super.onConfigurationChanged(newConfig)
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Looks up the fixed tag first so that repeated calls do not stack a second dialog on top
         * of one that is already added.
         */
        fun show(activity: FragmentActivity) {
            val tag = "LiveRenewalCardInboxDialog"
            val f = activity.supportFragmentManager.findFragmentByTag(tag)
            if (f != null && f.isAdded) {
                e(tag = tag) { "fragment != null && fragment is added" }
            } else {
                activity.supportFragmentManager.beginTransaction()
                        .add(RenewCardInboxDialog(), tag)
                        .commitAllowingStateLoss()
            }
        }
    }
}
