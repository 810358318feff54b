/*
 * Shows a centred dialog for renewing a title: it shows the title's image, name and expiry, and a
 * horizontally paged list of renewal cards the user can page through and spend. Arguments read in
 * onCreate drive both the window setup in onStart and the view binding in onViewCreated, which
 * first builds the list and then binds the data and click handlers. Pressing renew sends the card
 * at the first visible position to LiveApiClient. The layout manager's scrollEnabled flag locks
 * paging and blocks repeat requests until the response arrives. On success the local expiry, that
 * card's count or its removal, the arrows and the renew preview are updated, and
 * OnCardUsedListener is told the result.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.title.renew

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import app.player.DensityUtils2
import app.player.LiveLog
import app.player.ResourceIds6
import app.player.ToastHelper

import com.bilibili.api.BiliApiException
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRenewTitleList
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUseRenewCard
import com.bilibili.norraria.videoliveplayer.ui.live.DurationFormatter
import app.player.LogTagProvider
import com.bilibili.bplus.clipvideo.ui.newdetail.widget.ShimmerLayout
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.magicasakura.widgets.TintImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.okretro.ApiCallback

import tv.danmaku.bili.widget.RecyclerView
import com.bilibili.norraria.videoliveplayer.ui.requireView

/**
 * Carries its data in the arguments Bundle, while the listener is set only on the instance by
 * newInstance.
 */
class LiveUseRenewalTitleCardDialog : DialogFragment(), LogTagProvider {

    companion object Factory {
        /**
         * The land flag decides window flags, the recycler height and which item layout the
         * adapter inflates.
         */
        fun newInstance(renewalTitleList: NorraRiaRenewTitleList, land: Boolean,
                        listener: OnCardUsedListener): LiveUseRenewalTitleCardDialog {
            return LiveUseRenewalTitleCardDialog().also {
                it.arguments = Bundle().apply {
                    putParcelable("live_renewal_title", renewalTitleList)
                    putBoolean("is_land", land)
                }
                it.listener = listener
            }
        }
    }

    private var titleList: NorraRiaRenewTitleList? = null
    private var isLand = false
    private lateinit var adapter: CardAdapter
    private lateinit var layoutManager: CanScrollLayoutManager
    private var listener: OnCardUsedListener? = null
    /**
     * Holds the most recent state reported by the recycler's scroll listener, starting at idle.
     */
    private var scrollState = android.support.v7.widget.RecyclerView.SCROLL_STATE_IDLE

    override fun getLogTag(): String {
        return "LiveUseRenewalTitleCardDialog"
    }

    /**
     * Arguments are read here, before any view exists, so the adapter's landscape choice is fixed
     * for the dialog's lifetime.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleList = arguments?.getParcelable("live_renewal_title")
        isLand = arguments?.getBoolean("is_land") ?: false
        adapter = CardAdapter(isLand)
    }

    /**
     * Window settings are applied in onStart because the dialog's window exists by then; the width
     * is fixed at 300dp and the height wraps the content.
     */
    override fun onStart() {
        super.onStart()
        context?.let { context ->

            dialog.window?.let { window ->
                window.setLayout(DensityUtils2.dpToPx(context, 300f), WindowManager.LayoutParams.WRAP_CONTENT)
                window.setDimAmount(0.4f)
                window.setGravity(Gravity.CENTER)
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))//让默认的黑白底消失即可
                // In landscape the dialog hides the status and navigation bars so the fullscreen
                // player behind it is not disturbed.
                if (isLand && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN)

                    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE)

                    // Android clears immersive flags when the system bars are revealed, so the
                    // listener sets the same flags again on every visibility change.
                    window.decorView.setOnSystemUiVisibilityChangeListener {
                        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_IMMERSIVE)
                    }
                }
            }





            // Back presses and outside touches do not dismiss, so the dialog closes only through
            // the close button, the renew button with an empty list, or a configuration change.
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(ResourceIds6.Layout2.bili_live_dialog_use_renewal_title, container,
                false)
    }

    /**
     * setupRecyclerView must run before bindData, because bindData reads the lateinit
     * layoutManager and scrolls the recycler it configures.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()
        bindData()
    }

    private fun setupRecyclerView() {
        if (isLand) {
            //横屏时给recyclerView设置固定高度
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils2.dpToPx(context, 100f))
            requireView().findViewById<RecyclerView>(ResourceIds6.Id.rv_renewal_card).layoutParams = params
        }

        //轮播图的滑动
        layoutManager = CanScrollLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        layoutManager.canScrollVertically()
        requireView().findViewById<RecyclerView>(ResourceIds6.Id.rv_renewal_card).setLayoutManager(layoutManager)
        // The snap helper settles each fling on a single card, so the first visible position
        // matches the card the user is looking at.
        PagerSnapHelper().attachToRecyclerView(
                requireView().findViewById<RecyclerView>(ResourceIds6.Id.rv_renewal_card))

        requireView().findViewById<RecyclerView>(ResourceIds6.Id.rv_renewal_card).adapter = adapter
        //当滑动完成后，修正左右箭头，修正续期时间
        requireView().findViewById<RecyclerView>(ResourceIds6.Id.rv_renewal_card).addOnScrollListener(
                object : android.support.v7.widget.RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: android.support.v7.widget.RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        scrollState = newState
                        // Only idle is handled, so the renew preview and arrows change once a
                        // swipe or smooth scroll has settled, not on every frame.
                        if (newState == android.support.v7.widget.RecyclerView.SCROLL_STATE_IDLE) {
                            //修正续期展示的时间
                            val position = layoutManager.findFirstCompletelyVisibleItemPosition()
                            if (adapter.cards.isNotEmpty() && position >= 0
                                    && adapter.cards.size >= position) {

                                showRenewTime(adapter.cards[position].renewDuration)

                                //修正左右按钮
                                updateArrowVisibility()

                            }

                        }
                    }
                })
    }


    /**
     * Does nothing when no title list came in the arguments; otherwise it fills the header,
     * chooses between the card view and the empty view, and wires all four buttons.
     */
    private fun bindData() {
        titleList?.let { list ->
            //图片
            ImageLoader.getInstance().loadImage(list.titleUrl,
                    requireView().findViewById<StaticImageView>(ResourceIds6.Id.iv_title))

            //标题名称
            requireView().findViewById<TintTextView>(ResourceIds6.Id.title_name).text = list.titleName
            //到期时间
            requireView().findViewById<TintTextView>(ResourceIds6.Id.expire_time).text =
                    getString(ResourceIds6.LiveStringIds.live_title_renewal_date, list.titleExpireTime)

            //如果是流光字符的话，使用流光特效
            if (list.isShimmerTitle) {
                requireView().findViewById<ShimmerLayout>(ResourceIds6.Id.shimmer).startShimmerAnimation()
            }

            // A null or empty card list shows the empty view instead of the pager, and the arrows
            // are then hidden by updateArrowVisibility since the size is at most 1.
            if (!list.renewalCardList.isNullOrEmpty()) {
                adapter.setCards(list.renewalCardList)
                // Position 0 is both the default start and the not-found result, so only a
                // positive match triggers a scroll.
                val selectCardPosition = adapter.findCardPosition(list.selectedCardRecordId)
                if (selectCardPosition > 0) {
                    requireView().findViewById<RecyclerView>(ResourceIds6.Id.rv_renewal_card).smoothScrollToPosition(
                            selectCardPosition)
                }
                showRenewTime(adapter.cards[0].renewDuration)
                requireView().findViewById<RelativeLayout>(ResourceIds6.Id.normal_view
                ).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(ResourceIds6.Id.empty_view
                ).visibility = View.INVISIBLE
                if (requireView().findViewById<TintImageView>(ResourceIds6.Id.arrow_pre).visibility == View.VISIBLE) {
                }
            } else {
                requireView().findViewById<RelativeLayout>(ResourceIds6.Id.normal_view
                ).visibility = View.INVISIBLE
                requireView().findViewById<RelativeLayout>(ResourceIds6.Id.empty_view
                ).visibility = View.VISIBLE
            }
            // Before the first layout pass LinearLayoutManager reports no position (-1), so with
            // three cards the previous arrow starts hidden (-1 <= 0) and the next arrow shown (-1
            // < 2).
            updateArrowVisibility()

            // Each arrow moves one card from the first visible position, and is bounded at 0 and
            // at the last index.
            requireView().findViewById<TintImageView>(ResourceIds6.Id.arrow_pre).setOnClickListener {
                val position = layoutManager.findFirstVisibleItemPosition()
                if (position > 0) {
                    requireView().findViewById<RecyclerView>(ResourceIds6.Id.rv_renewal_card).smoothScrollToPosition(
                            position - 1)
                }
            }

            requireView().findViewById<TintImageView>(ResourceIds6.Id.arrow_next).setOnClickListener {
                val position = layoutManager.findFirstVisibleItemPosition()
                if (position < adapter.cards.size - 1) {
                    requireView().findViewById<RecyclerView>(ResourceIds6.Id.rv_renewal_card).smoothScrollToPosition(
                            position + 1)
                }
            }

            requireView().findViewById<TintImageView>(ResourceIds6.Id.iv_close).setOnClickListener {
                dismissAllowingStateLoss()
            }

            // With no cards left, the button acts as a close; otherwise it spends the card at the
            // first visible position, and does nothing if that position is not in the list.
            requireView().findViewById<TintTextView>(ResourceIds6.Id.btn_renew).setOnClickListener {
                if (adapter.cards.isEmpty()) {
                    dismissAllowingStateLoss()
                    return@setOnClickListener
                }
                val position = layoutManager.findFirstVisibleItemPosition()
                if (position < 0 || adapter.cards.size <= position) {
                    return@setOnClickListener
                }
                startUseCard(position, adapter.cards[position])

            }
        }
    }

    /**
     * Previews the date the title would reach with this card, by adding renewDuration to the
     * stored expiry; updateExpireInfo replaces that expiry after each successful use, so the
     * preview moves forward.
     */
    private fun showRenewTime(renewDuration: Int) {
        val renewTime = DurationFormatter.formatRenewDate(
                titleList?.titleExpireTime ?: "", renewDuration)
        requireView().findViewById<TintTextView>(ResourceIds6.Id.renew_time).text =
                context?.getString(ResourceIds6.LiveStringIds.live_renewal_title_renew_to_day, renewTime) ?: ""
    }

    /**
     * For example, with three cards, position 0 hides previous and shows next, position 1 shows
     * both, and position 2 shows previous and hides next.
     */
    private fun updateArrowVisibility() {
        if (adapter.cards.size <= 1) {
            //只有1个或者没有直播卡的情况下隐藏两个箭头
            requireView().findViewById<TintImageView>(ResourceIds6.Id.arrow_pre).visibility = View.INVISIBLE
            requireView().findViewById<TintImageView>(ResourceIds6.Id.arrow_next).visibility = View.INVISIBLE
        } else {
            //左侧按钮
            val position = layoutManager.findFirstVisibleItemPosition()
            if (position <= 0) {
                requireView().findViewById<TintImageView>(ResourceIds6.Id.arrow_pre).visibility = View.INVISIBLE
            } else {
                requireView().findViewById<TintImageView>(ResourceIds6.Id.arrow_pre).visibility = View.VISIBLE
            }
            //右侧按钮
            if (position >= adapter.cards.size - 1) {
                requireView().findViewById<TintImageView>(ResourceIds6.Id.arrow_next).visibility = View.INVISIBLE
            } else {
                requireView().findViewById<TintImageView>(ResourceIds6.Id.arrow_next).visibility = View.VISIBLE
            }
        }


    }

    /**
     * scrollEnabled also acts as the in-flight marker: while it is false a second tap only logs,
     * and paging is frozen so the position passed to the callback still names the same card.
     */
    private fun startUseCard(position: Int, renewalTitleCard: NorraRiaRenewTitleList.RenewalTitleCard) {
        if (!layoutManager.scrollEnabled) {
            LiveLog.logDebug(getLogTag()) { "loading, wait for request result" }
            return
        } else {
            layoutManager.scrollEnabled = false
        }

        LiveLog.logInfo(getLogTag()) { "start use renewal card" }

        // Sends the card's record id and the title id; an absent title id is sent as an empty
        // string.
        LiveApiClient.getInstance().useTitleRenewalCard(renewalTitleCard.cardRecordId, 1,
                titleList?.titleId ?: "", object : ApiCallback<NorraRiaUseRenewCard>() {

            // Reports the fragment as gone when it is detached, not added, or its activity is
            // missing or finishing, so the callback can tell a response is no longer wanted.
            override fun isCancel(): Boolean {
                return isDetached || activity == null || activity?.isFinishing ?: false || !isAdded
            }

            // A null body skips the toast and the list update; the scroll lock is released either
            // way.
            override fun onSuccess(data: NorraRiaUseRenewCard?) {
                LiveLog.logInfo(getLogTag()) { "use renew card success" }
                data?.let { card ->
                    ToastHelper.showShort(context,
                            getString(ResourceIds6.LiveStringIds.live_title_renewal_use_success,
                                    card.titleExpirtDateTime))

                    applyUsedCard(position, card, renewalTitleCard.cardRecordId)
                }
                layoutManager.scrollEnabled = true


            }

            override fun onError(t: Throwable?) {
                LiveLog.logError(getLogTag(), t) { "use renew card fail" }
                // One specific API code gets a fixed string resource, other API errors toast the
                // server message, and errors of any other type are only logged.
                if (t is BiliApiException) {
                    if (t.mCode == 83120005) {
                        ToastHelper.showShort(context,
                                ResourceIds6.LiveStringIds.live_title_forever_no_need_to_renewal)
                    } else {
                        ToastHelper.showShort(context, t.message)

                    }
                }
                // Unlocks paging and new requests on failure, matching the release in onSuccess.
                layoutManager.scrollEnabled = true
            }
        })
    }

    /**
     * Applies a successful use to the list: a card whose count drops to zero is removed, any other
     * card has its count lowered. The listener gets the remaining count, which is 0 or less when
     * the card was removed.
     */
    private fun applyUsedCard(position: Int, card: NorraRiaUseRenewCard, cardRecordId: Int) {
        //更新到期时间和描述
        updateExpireInfo(position, card)

        //数量减少到0则刷新
        if (adapter.cards.isNotEmpty() && adapter.cards.size > position && position >= 0) {

            // For example, num 3 gives restNum 2 and a decrement; num 1 gives restNum 0 and a
            // removal.
            val restNum = adapter.cards[position].num-1
            //如果数量-1就到0了
            if (restNum <= 0) {
                // Before a non-first card is removed, the pager scrolls back one so that the
                // previous card is shown.
                if (position != 0) {
                    //自动滑动到上一张
                    requireView().findViewById<RecyclerView>(ResourceIds6.Id.rv_renewal_card).smoothScrollToPosition(
                            position - 1)
                }

                //用完则移除
                adapter.removeCard(position)
                // Removing index 0 shifts the former index 1 into place, so its duration is shown
                // at once.
                if (position == 0 && adapter.cards.isNotEmpty()) {
                    showRenewTime(adapter.cards[0].renewDuration)
                }
                updateArrowVisibility()
                //空了则显示空页面，箭头都隐藏
                if (adapter.cards.isEmpty()) {
                    requireView().findViewById<RelativeLayout>(ResourceIds6.Id.normal_view
                    ).visibility = View.INVISIBLE
                    requireView().findViewById<RelativeLayout>(ResourceIds6.Id.empty_view
                    ).visibility = View.VISIBLE
                    // With the list empty, this button now closes the dialog through the
                    // empty-list branch of its click handler.
                    requireView().findViewById<TintTextView>(ResourceIds6.Id.btn_renew).text =
                            getString(ResourceIds6.LiveStringIds.live_title_renewal_already_known)

                }
            } else {
                adapter.decrementCardNum(position)
            }
            listener?.onCardUsed(cardRecordId, restNum, card.titleExpirtDateTime)

        }

    }

    /**
     * Called before any removal in applyUsedCard, so cards[position] still refers to the card just
     * used when its duration is read.
     */
    private fun updateExpireInfo(position: Int, card: NorraRiaUseRenewCard) {
        titleList?.titleExpireTime = card.titleExpirtDateTime
        requireView().findViewById<TintTextView>(ResourceIds6.Id.expire_time).text = getString(
                ResourceIds6.LiveStringIds.live_title_renewal_date, card.titleExpirtDateTime)
        showRenewTime(adapter.cards[position].renewDuration)

    }

    override fun onDestroyView() {
        // Stopped before super while the view is still attached and findViewById can reach the
        // shimmer layout.
        requireView().findViewById<ShimmerLayout>(ResourceIds6.Id.shimmer).stopShimmerAnimation()
        super.onDestroyView()
    }

    /**
     * Any configuration change, such as a rotation, closes the dialog instead of reconfiguring it
     * for the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        dismissAllowingStateLoss()
    }

    /**
     * Inner class so that its view holders can use the fragment's context for string formatting.
     */
    inner class CardAdapter(private val landscape: Boolean) :
            android.support.v7.widget.RecyclerView.Adapter<CardViewHolder>() {
        val cards = mutableListOf<NorraRiaRenewTitleList.RenewalTitleCard>()
        /**
         * An Int payload comes only from decrementCardNum, so only the count text is redrawn and
         * the card image is not reloaded.
         */
        override fun onBindViewHolder(holder: CardViewHolder, position: Int, payloads: MutableList<Any>) {
            if (payloads.isNotEmpty() && payloads[0] is Int) {
                holder.bindRestNum(payloads[0] as Int)
            } else {
                holder.bind(cards[holder.adapterPosition])
            }
        }

        override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
            holder.bind(cards[holder.adapterPosition])

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
            val layout = if (landscape) {
                ResourceIds6.Layout2.bili_live_item_title_renewal_card_land
            } else {
                ResourceIds6.Layout2.bili_live_item_title_renewal_card
            }

            return CardViewHolder(LayoutInflater.from(parent.context).inflate(
                    layout, parent, false))
        }

        override fun getItemCount(): Int {
            return cards.size
        }

        // 取与cardRecordId匹配的最后一张卡的位置，没有匹配时为0
        fun findCardPosition(cardRecordId: Int): Int {
            return if (cards.isNotEmpty()) {
                // With record ids [5, 7, 5] and a search for 5, the accumulator becomes 0, stays
                // 0, then becomes 2, so 2 is returned.
                cards.foldIndexed(0) { index, acc, card ->
                    if (card.cardRecordId == cardRecordId) index else acc
                }
            } else 0
        }

        /**
         * A null list is ignored and keeps the current cards; otherwise the contents are replaced
         * and the whole list is redrawn.
         */
        fun setCards(cards: List<NorraRiaRenewTitleList.RenewalTitleCard>?) {
            cards?.let {
                this.cards.clear()
                this.cards.addAll(it)
                notifyDataSetChanged()
            }
        }

        /**
         * Removes one entry and tells RecyclerView which index went, so the removal animates and
         * the positions after it shift down by one.
         */
        fun removeCard(position: Int) {
            if (position < 0 || position > cards.size) {
                return
            }
            cards.remove(cards[position])
            notifyItemRemoved(position)
        }

        /**
         * Lowers the card's count in place and passes the new count as the change payload read by
         * onBindViewHolder.
         */
        fun decrementCardNum(position: Int) {
            if (position < 0 || position > cards.size) {
                return
            }
            cards[position].num = cards[position].num - 1
            notifyItemChanged(position, cards[position].num)
        }
    }

    /**
     * Inner class that formats its strings with the fragment's context, falling back to fixed text
     * when the fragment has none.
     */
    inner class CardViewHolder(itemView: View) : android.support.v7.widget.RecyclerView.ViewHolder(itemView) {
        private val restDaysText: TextView = itemView.findViewById<TextView>(ResourceIds6.Id.tv_corner)
        private val cardImage: StaticImageView = itemView.findViewById<StaticImageView>(ResourceIds6.Id.iv_card)
        private val nameText: TextView = itemView.findViewById<TextView>(ResourceIds6.Id.card_name)
        private val restNumText: TextView = itemView.findViewById<TextView>(ResourceIds6.Id.card_rest_num)

        fun bind(card: NorraRiaRenewTitleList.RenewalTitleCard) {
            val restDays = card.expireDay
            restDaysText.text = context?.getString(
                    ResourceIds6.LiveStringIds.live_renewal_title_rest_day,
                    restDays) ?: "0天"
            ImageLoader.getInstance().loadImage(card.url, cardImage)
            nameText.text = card.name
            val num = card.num
            restNumText.text = context?.getString(
                    ResourceIds6.LiveStringIds.live_renewal_titlerest_num, num) ?: ""
        }

        fun bindRestNum(restNum: Int) {
            restNumText.text = context?.getString(ResourceIds6.LiveStringIds.live_renewal_titlerest_num,
                    restNum)
        }
    }


    /**
     * Wraps LinearLayoutManager so that one flag can block touch scrolling in both directions
     * while a use request is pending.
     */
    inner class CanScrollLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean,
                                            var scrollEnabled:Boolean = true) : LinearLayoutManager(context, orientation, reverseLayout)  {

        override fun canScrollHorizontally(): Boolean {
            return scrollEnabled && super.canScrollHorizontally()
        }

        override fun canScrollVertically(): Boolean {
            return scrollEnabled && super.canScrollVertically()
        }

    }

    /**
     * Receives the used card's record id, the count left after the use, and the new expiry string
     * from the response.
     */
    interface OnCardUsedListener {
        fun onCardUsed(cardRecordId: Int, restNum: Int, expiredDateTime:String)
    }
}
