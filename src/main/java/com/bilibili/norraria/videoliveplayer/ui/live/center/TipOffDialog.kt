/*
 * Shows a list of moderation and report actions for the user whose card is open in a live room,
 * with layout, theme, window placement and colours chosen from the player's screen mode. onCreate
 * reads the card view model and the fragment arguments, fills the shared option list and sends a
 * lock-orientation event through the player view model. onCreateView inflates the layout for the
 * current mode and gives that same list to the RecyclerView adapter. A tap maps the row's label to
 * a fixed action code, runs the matching view-model call and closes the dialog, and onDismiss
 * sends the unlock event.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.center

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import base.R
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter.isLandscape
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.MessageArgsEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAnchorUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.LiveRoomPlayerViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.user.card.LiveRoomCardViewModel
import com.bilibili.norraria.videoliveplayer.ui.widget.LineItemDecoration

class TipOffDialog : LiveRoomDialogFragment(), LogTagProvider {
    /**
     * Read from the "is_silent" argument; picks the remove-silence label over the make-silent
     * label in addOptions.
     */
    private var isSilent = false
    /**
     * Read from the "is_card_user_admin" argument; picks the fire-admin label over the add-admin
     * label when the room uid matches the anchor uid.
     */
    private var isCardUserAdmin = false
    /**
     * Assigned at the start of onCreate, and every later method reads it, so none of them may run
     * before onCreate.
     */
    private lateinit var mCardViewModel: LiveRoomCardViewModel
    private lateinit var mContentView: View
    /**
     * Holds "nickname: content" of the danmu being reported, or stays empty when the view model
     * has no danmu bean; empty hides the danmu text and drops the report-danmu option.
     */
    private var tipText = ""
    /**
     * Each pair is a visible label and an optional hint (empty means no hint); addOptions fills it
     * once and the adapter reads this same instance.
     */
    private val optionItems: ArrayList<Pair<String, String>> = ArrayList()

    override fun getLogTag(): String {
        return "LiveTipOffDialog"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both view models come from the root view model's map, and a missing entry throws rather
        // than leaving the lateinit field unset.
        val cardModel = rootViewModel.viewModelMap.get(LiveRoomCardViewModel::class.java)
        if (cardModel !is LiveRoomCardViewModel) {
            throw IllegalStateException(LiveRoomCardViewModel::class.java.name + " was not injected !")
        }
        mCardViewModel = cardModel
        arguments?.run {
            isSilent = getBoolean("is_silent", false)
            isCardUserAdmin = getBoolean("is_card_user_admin", false)
        }
        // getThemeId reads mCardViewModel, so this call must come after the field is assigned
        // above.
        setStyle(0, getThemeId())
        mCardViewModel.tipOffDanmuBean?.run {
            tipText = "$nickname: $content"
        }
        // addOptions only appends, so the list holds one set of options as long as it runs once
        // per instance.
        addOptions(!TextUtils.isEmpty(tipText), isSilent)

        // Lock orientation while the dialog is shown
        val playerModel = rootViewModel.viewModelMap.get(LiveRoomPlayerViewModel::class.java)
        if (playerModel !is LiveRoomPlayerViewModel) {
            throw IllegalStateException(LiveRoomPlayerViewModel::class.java.name + " was not injected !")
        }
        // Paired with the unlock event sent in onDismiss; without that, the player would stay
        // locked after the dialog closes.
        playerModel.playerEvents
                .setValue(MessageArgsEvent("BasePlayerEventLockOrientation"))

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mContentView = inflater.inflate(getLayoutId(), container, false)
        // Only non-landscape layouts are searched for the danmu and cancel views.
        if (!isLandscape(mCardViewModel.getScreenMode())) {
            if (!TextUtils.isEmpty(tipText)) {
                val danmu = mContentView.findViewById<TextView>(R.id.danmu)
                danmu.text = tipText
                danmu.visibility = View.VISIBLE
            }
            mContentView.findViewById<Button>(R.id.cancel).setOnClickListener { dismiss() }
        }
        val options = mContentView.findViewById<RecyclerView>(R.id.options)
        // If the RecyclerView has no context, no layout manager or adapter is set and the list
        // shows nothing.
        options.context?.run {
            options.layoutManager = LinearLayoutManager(this)
            when (mCardViewModel.getScreenMode()) {
                PlayerScreenMode.LANDSCAPE -> options.addItemDecoration(LineItemDecoration(this, false, R.color.live_text_gray))
                PlayerScreenMode.VERTICAL_FULLSCREEN -> options.addItemDecoration(LineItemDecoration(this, true, R.color.live_text_gray))
                // Any other screen mode gets no divider decoration.
                PlayerScreenMode.VERTICAL_THUMB -> options.addItemDecoration(LineItemDecoration(this))
                else -> {
                }
            }

            options.adapter = TipOffReasonAdapter(optionItems)
        }
        return mContentView
    }

    override fun onStart() {
        super.onStart()
        val window = dialog.window
        if (window != null) {
            // Landscape opens as a full-height side panel against the end edge; every other mode
            // opens as a full-width sheet at the bottom.
            if (isLandscape(mCardViewModel.getScreenMode())) {
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT)
                window.setGravity(Gravity.END)
                window.setWindowAnimations(R.style.Live_Animation_SidePannel)
            } else {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                window.setGravity(Gravity.BOTTOM)
                window.setWindowAnimations(R.style.LiveCardDialogBottom)
            }
        }
    }

    /**
     * Rows are added in a fixed order: silence, admin, report danmu, report photo, report
     * nickname. Example: uids match, silent false, card user not admin, tip present gives five
     * rows: make silent, add admin, danmu, photo, nickname. With no matching uid, no admin rights
     * and no tip, only photo and nickname remain.
     */
    private fun addOptions(hasTip: Boolean, silent: Boolean) {
        context?.run {
            val isSelf = this@TipOffDialog.mCardViewModel.roomData.getUid() == this@TipOffDialog.mCardViewModel.roomData.getAnchorUid()
            // User info with no value counts as not admin.
            val isAdmin = this@TipOffDialog.mCardViewModel.roomData.userInfo.value?.isCurrentUserAdmin() ?: false
            if (isSelf || isAdmin) {
                // The silence toggle is offered when the uids match or the current user is admin,
                // and both labels carry the same hint text.
                if (silent) {
                    optionItems.add(Pair(getString(R.string.live_card_rm_silent), getString(R.string.live_card_silent_tip)))
                } else {
                    optionItems.add(Pair(getString(R.string.live_card_make_silent), getString(R.string.live_card_silent_tip)))
                }
            }
            // Admin assignment is offered only when the uids match, not to admins alone.
            if (isSelf) {
                if (isCardUserAdmin) {
                    optionItems.add(Pair(getString(R.string.live_card_setting_fire_admin), ""))
                } else {
                    optionItems.add(Pair(getString(R.string.live_card_setting_add_admin), ""))
                }
            }
            if (hasTip) {
                optionItems.add(Pair(getString(R.string.live_report_danmu), ""))
            }
            optionItems.add(Pair(getString(R.string.live_report_photo), ""))
            optionItems.add(Pair(getString(R.string.live_report_nickname), ""))
        }

    }


    /**
     * Showing is skipped when the manager is null or its state is already saved, so the dialog
     * never appears rather than committing a transaction after state save.
     */
    override fun show(manager: FragmentManager?, tag: String?) {
        if (manager != null && !manager.isStateSaved) {
            super.show(manager, tag)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Declared inner so the click handler can call getString, performOption and dismiss on the
     * dialog.
     */
    inner class TipOffReasonAdapter(val list: ArrayList<Pair<String, String>>) : RecyclerView.Adapter<ReasonViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReasonViewHolder {
            val viewHolder = ReasonViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.bili_live_tipoff_reason_portrait_item, parent, false))

            return viewHolder
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ReasonViewHolder, position: Int) {
            holder.setClickListener(View.OnClickListener {
                // The label is matched against the same localized strings addOptions used, giving
                // the codes that performOption handles; a label with no match yields -1, which
                // leaves the dialog open and does nothing.
                val pos = when (list[position].first) {
                    getString(R.string.live_card_setting_add_admin) -> 5
                    getString(R.string.live_card_setting_fire_admin) -> 6
                    getString(R.string.live_card_make_silent) -> 0
                    getString(R.string.live_card_rm_silent) -> 1
                    getString(R.string.live_report_danmu) -> 2
                    getString(R.string.live_report_photo) -> 3
                    getString(R.string.live_report_nickname) -> 4
                    else -> -1
                }
                if (pos != -1) {
                    performOption(pos)
                    dismiss()
                }
            })
            // The screen mode is passed through only to pick the label's text colour.
            holder.bindItem(list[position], mCardViewModel.getScreenMode())
        }

    }

    class ReasonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val item = itemView.findViewById<TextView>(R.id.item)
        private val tip = itemView.findViewById<TextView>(R.id.tip)

        fun bindItem(pair: Pair<String, String>, screenState: PlayerScreenMode) {
            when (screenState) {
                // Only the thumbnail portrait mode uses the themed body colour; the fullscreen and
                // landscape layouts get white text.
                PlayerScreenMode.VERTICAL_THUMB -> item.setTextColor(ContextCompat.getColor(item.context, R.color.daynight_color_text_body_primary))
                else -> item.setTextColor(Color.WHITE)
            }
            item.text = pair.first
            // The hint is hidden again for rows without one, because recycled holders keep the
            // visibility from their last bind.
            if (!TextUtils.isEmpty(pair.second)) {
                tip.text = pair.second
                tip.visibility = View.VISIBLE
            } else {
                tip.visibility = View.GONE
            }
        }

        fun setClickListener(onClickListener: View.OnClickListener) {
            this.itemView.setOnClickListener(onClickListener)
        }
    }

    /**
     * Screen modes other than the three handled ones fall back to the thumbnail portrait layout,
     * the same as getThemeId.
     */
    private fun getLayoutId(): Int {
        when (mCardViewModel.getScreenMode()) {
            PlayerScreenMode.LANDSCAPE -> {
                return R.layout.bili_live_tipoff_dialog_landscape
            }
            PlayerScreenMode.VERTICAL_FULLSCREEN -> {
                return R.layout.bili_live_tipoff_dialog_portrait_fullscreen
            }
            PlayerScreenMode.VERTICAL_THUMB -> {
                return R.layout.bili_live_tipoff_dialog_portrait
            }
            else -> return R.layout.bili_live_tipoff_dialog_portrait
        }
    }

    private fun getThemeId(): Int {
        when (mCardViewModel.getScreenMode()) {
            PlayerScreenMode.LANDSCAPE -> {
                return R.style.Live_TipOffDialog_LandScape
            }
            PlayerScreenMode.VERTICAL_FULLSCREEN -> {
                return R.style.Live_TipOffDialog_Portrait_FullScreen
            }
            PlayerScreenMode.VERTICAL_THUMB -> {
                return R.style.Live_TipOffDialog_Portrait
            }
            else -> return R.style.Live_TipOffDialog_Portrait
        }
    }

    /**
     * Codes follow the click mapping: 0 make silent, 1 remove silence, 2 report danmu, 3 report
     * photo, 4 report nickname, 5 add admin, 6 fire admin. Example: tapping the remove-silence row
     * gives 1, which logs a click with value 0f and then removes the silence; codes outside 0 to 6
     * do nothing.
     */
    private fun performOption(position: Int) {
        when (position) {
            0 -> {
                // Making silent only loads the silence periods here and sends no click report.
                mCardViewModel.loadSilentPeriod()
            }
            1 -> {
                mCardViewModel.reportSilentClick("aucard_forbidcancel_click", mCardViewModel.cardUid, 0f)
                mCardViewModel.removeUserSilent()
            }
            2 -> {
                mCardViewModel.reportTipUidClick("aucard_tipoff_danmu", mCardViewModel.cardUid)
                mCardViewModel.loadTipOffReasons()
            }
            3 -> {
                mCardViewModel.reportPhotoOrNickname("1")
                mCardViewModel.reportTipUidClick("aucard_tipoff_head", mCardViewModel.cardUid)
            }
            4 -> {
                mCardViewModel.reportPhotoOrNickname("2")
                mCardViewModel.reportTipUidClick("aucard_tipoff_name", mCardViewModel.cardUid)
            }
            5 -> {
                mCardViewModel.reportAssignManagerClick(true, mCardViewModel.cardUid)
                showAdminConfirm(true)
            }
            6 -> {
                mCardViewModel.reportAssignManagerClick(false, mCardViewModel.cardUid)
                showAdminConfirm(false)
            }
        }
    }

    /**
     * Every dismiss goes through the state-loss variant, so closing after the host saved its state
     * does not throw.
     */
    override fun dismiss() {
        super.dismissAllowingStateLoss()
    }

    /**
     * The player view model is looked up again here, and a missing entry throws during dismissal.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        val playerViewModel = rootViewModel.viewModelMap.get(LiveRoomPlayerViewModel::class.java)
        if (playerViewModel !is LiveRoomPlayerViewModel) {
            throw IllegalStateException(LiveRoomPlayerViewModel::class.java.name + " was not injected !")
        }
        playerViewModel.playerEvents.setValue(MessageArgsEvent("BasePlayerEventUnlockOrientation"))
    }


    /**
     * Asks for confirmation before the admin change; only the positive button calls postRoomAdmin,
     * and both buttons close the alert.
     */
    private fun showAdminConfirm(isAssign: Boolean) {
        context?.run {
            val confirmText =
                    if (isAssign) getString(R.string.live_room_card_assign_admin, mCardViewModel.userCardInfo.value?.mUname)
                    else getString(R.string.live_room_card_reassign_admin, mCardViewModel.userCardInfo.value?.mUname)
            // The alert is built from the fragment's context, so it is skipped when the fragment
            // has none.
            AlertDialog.Builder(this)
                    .setMessage(confirmText)
                    .setNegativeButton(R.string.cancel) { di, _ -> di.dismiss() }
                    .setPositiveButton(R.string.ensure) { di, _ ->
                        mCardViewModel.postRoomAdmin(isAssign)
                        di.dismiss()
                    }
                    .create()
                    .show()
        }

    }


    companion object {
        /**
         * Stores the two flags under the same keys that onCreate reads, so instances should be
         * made here for the flags to be set.
         */
        fun newInstance(isSilent: Boolean, isCardUserAdmin: Boolean): TipOffDialog {
            val dialog = TipOffDialog()
            val args = Bundle()
            args.putBoolean("is_silent", isSilent)
            args.putBoolean("is_card_user_admin", isCardUserAdmin)
            dialog.arguments = args
            return dialog
        }
    }

}
