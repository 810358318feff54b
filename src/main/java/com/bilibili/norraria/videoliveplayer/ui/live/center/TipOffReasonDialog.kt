/*
 * Shows a bottom-anchored dialog listing report reasons for the chat message held by the card view
 * model; tapping a reason posts the report and closes the dialog. onCreate fetches the card and
 * player view models from the root view model's map, reads the reason list from the arguments,
 * builds the header from the message's nickname and content, and copies the screen mode.
 * onCreateView and the view holder then use that mode to choose the layout, divider and text
 * color. Orientation is locked in onCreate and unlocked in onDismiss, so every shown dialog must
 * be dismissed to release the lock.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.center

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import app.ResourceIds
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTipOffReason
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.MessageArgsEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.screenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.LiveRoomPlayerViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.user.card.LiveRoomCardViewModel
import com.bilibili.norraria.videoliveplayer.ui.widget.LineItemDecoration
import app.player.ScreenUtils

class TipOffReasonDialog : LiveRoomDialogFragment(), LogTagProvider {

    private lateinit var contentView: View
    private lateinit var recyclerView: RecyclerView
    private var reasons = ArrayList<NorraRiaTipOffReason>()
    private var headerText: String = ""
    /**
     * Placeholder until onCreate copies the card view model's mode; it must be set before
     * onCreateView, which picks the layout from it.
     */
    private var screenMode = PlayerScreenMode.VERTICAL_THUMB
    private var enabled: Boolean = true
    private lateinit var cardViewModel: LiveRoomCardViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The is-check also rejects a missing map entry, so an absent card model fails here
        // instead of on a later lateinit access.
        val cardModel = rootViewModel.viewModelMap[LiveRoomCardViewModel::class.java]
        if (cardModel !is LiveRoomCardViewModel) {
            throw IllegalStateException(LiveRoomCardViewModel::class.java.name + " was not injected !")
        }
        cardViewModel = cardModel
        arguments?.let {
            // The key must match the one written in newInstance; without arguments the list stays
            // empty and no rows are shown.
            reasons = it.getParcelableArrayList("reason_list")
        }
        // With no message bean, the header keeps its empty default.
        cardViewModel.tipOffDanmuBean?.let {
            headerText = "${it.nickname}: ${it.content}"
        }
        screenMode = cardViewModel.screenMode

        if (screenMode == PlayerScreenMode.VERTICAL_FULLSCREEN) {
            setStyle(STYLE_NORMAL, ResourceIds.Style.Live_TipOffDialog_Portrait_FullScreen)
        } else {
            setStyle(STYLE_NORMAL, ResourceIds.Style.Live_TipOffDialog_Portrait)
        }
        // Keep the player from rotating while the dialog is shown
        val playerModel = rootViewModel.viewModelMap[LiveRoomPlayerViewModel::class.java]
        if (playerModel !is LiveRoomPlayerViewModel) {
            throw IllegalStateException(LiveRoomPlayerViewModel::class.java.name + " was not injected !")
        }
        // Pairs with the unlock event sent in onDismiss.
        playerModel.playerEvents.setValue(MessageArgsEvent("BasePlayerEventLockOrientation"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = if (screenMode == PlayerScreenMode.VERTICAL_FULLSCREEN) {
            inflater.inflate(ResourceIds.Layout2.bili_live_tipoff_reason_portrait_fullscreen, container, false)
        } else {
            inflater.inflate(ResourceIds.Layout2.bili_live_tipoff_reason_portrait, container, false)
        }
        contentView.findViewById<TextView>(ResourceIds.Id.danmu).text = headerText
        recyclerView = contentView.findViewById(ResourceIds.Id.recycler)
        // With no context, the list gets no layout manager or adapter and stays blank.
        context?.let {
            recyclerView.layoutManager = LinearLayoutManager(it)
            if (screenMode == PlayerScreenMode.VERTICAL_FULLSCREEN) {
                recyclerView.addItemDecoration(LineItemDecoration(it, true,
                        ResourceIds.Color2.white_alpha15))
            } else {
                recyclerView.addItemDecoration(LineItemDecoration(it))
            }
            recyclerView.adapter = ReasonAdapter(reasons)
        }
        contentView.findViewById<Button>(ResourceIds.Id.cancel).setOnClickListener {
            dismiss()
        }
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With more than four reasons the list is capped at 230dp and scrolls; four or fewer keep
        // the layout's own height.
        if (reasons.size > 4) {
            recyclerView.layoutParams?.let {
                it.height = ScreenUtils.dpToPx(view.context, 230f)
            }
        }

        // The window is sized after the view exists, so the dialog spans the full width and sits
        // at the bottom.
        dialog.window?.let {
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            it.setGravity(Gravity.BOTTOM)
        }
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        // A null manager gives null == false, which is false, so nothing is shown; a saved state
        // is skipped too, because committing the transaction then would throw.
        if (manager?.isStateSaved == false) {
            super.show(manager, tag)
        }
    }

    /**
     * Runs for both the cancel button and a reason tap, since both paths go through dismiss.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        val playerModel = rootViewModel.viewModelMap[LiveRoomPlayerViewModel::class.java]
        if (playerModel !is LiveRoomPlayerViewModel) {
            throw IllegalStateException(LiveRoomPlayerViewModel::class.java.name + " was not injected !")
        }
        playerModel.playerEvents.setValue(MessageArgsEvent("BasePlayerEventUnlockOrientation"))
    }

    override fun dismiss() {
        // Allowing state loss lets a tap that lands after the state is saved still close the
        // dialog without throwing.
        super.dismissAllowingStateLoss()
    }

    override fun getLogTag(): String = "LiveTipOffReasonDialog"

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class ReasonAdapter(val mList: ArrayList<NorraRiaTipOffReason>) : RecyclerView.Adapter<ReasonViewHolder>() {
        override fun onBindViewHolder(holder: ReasonViewHolder, position: Int) {
            val mReason = mList[position].mReason
            holder.bindText(mReason, screenMode)
            holder.setClickListener(View.OnClickListener {
                // Reports the reason at the position captured when this row was bound.
                cardViewModel.postDanmuReport(mList[position])
                enabled = false
                dismiss()
            })
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReasonViewHolder {
            return parent.context.let {
                // Both screen modes share this item layout; only the text color differs, set in
                // bindText.
                val v = LayoutInflater.from(it).inflate(ResourceIds.Layout2.bili_live_tipoff_reason_portrait_item, parent, false)
                ReasonViewHolder(v)
            }
        }


        override fun getItemCount(): Int {
            return mList.size
        }
    }

    class ReasonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textView: TextView = itemView.findViewById(ResourceIds.Id.item)
        fun bindText(text: CharSequence, screenState: PlayerScreenMode) {
            // The color is changed only in fullscreen, so other modes keep the layout's color.
            if (screenState == PlayerScreenMode.VERTICAL_FULLSCREEN) {
                textView.setTextColor(Color.WHITE)
            }
            textView.text = text
        }

        fun setClickListener(onClickListener: View.OnClickListener) {
            itemView.setOnClickListener(onClickListener)
        }
    }

    companion object {
        /**
         * Writes the list under the same key that onCreate reads, so the dialog must be created
         * here for its reasons to appear.
         */
        fun newInstance(reasons: ArrayList<NorraRiaTipOffReason>): TipOffReasonDialog {
            val f = TipOffReasonDialog()
            val args = Bundle()
            args.putParcelableArrayList("reason_list", reasons)
            f.arguments = args
            return f
        }
    }
}
