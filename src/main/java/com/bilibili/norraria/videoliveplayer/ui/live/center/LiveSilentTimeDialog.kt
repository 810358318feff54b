/*
 * Shows a list of silent periods and, when one is tapped, passes that period's value to the card
 * view model's postUserSilent and closes. newInstance puts the list into the arguments bundle.
 * onCreate reads that list, plus the nickname and content from the view model's tipOffDanmuBean,
 * and picks a dialog style. onCreateView inflates the layout for the current screen mode, fills in
 * the header and attaches the adapter. onStart limits the list's height and places the window. The
 * screenMode field drives the style, the layout, the item dividers, the text color and the window
 * placement.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.center

import android.graphics.Color
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import res.R
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaSilentPeriodInfo
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.user.card.LiveRoomCardViewModel
import com.bilibili.norraria.videoliveplayer.ui.widget.LineItemDecoration
import app.player.ScreenUtils

class LiveSilentTimeDialog : LiveRoomDialogFragment(), LogTagProvider {

    private lateinit var mContentView: View
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mCardViewModel: LiveRoomCardViewModel

    private var userName: String = ""

    private var danmuText: String = ""

    /**
     * onCreate replaces this list with the one from the arguments, and the adapter gets that same
     * list, so the bundle's order is the order shown.
     */
    private var periodList = arrayListOf<NorraRiaSilentPeriodInfo>()

    /**
     * Any value other than the three named modes falls back to the portrait-thumb style, layout
     * and window placement.
     */
    private var screenMode: PlayerScreenMode = PlayerScreenMode.VERTICAL_THUMB


    override val logTag: String
        get() = "LiveSilentTimeDialog"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (rootViewModel.viewModelMap[LiveRoomCardViewModel::class.java] as? LiveRoomCardViewModel
                ?: throw IllegalStateException(LiveRoomCardViewModel::class.java.name + " was not injected !")).also {
            // Throws IllegalStateException if rootViewModel has no LiveRoomCardViewModel, so the
            // dialog can only be opened where that view model was registered.
            mCardViewModel = it
        }
        arguments?.run {
            periodList = this.getParcelableArrayList(KEY_PERIOD_LIST)
        }
        // Both strings stay empty when the bean or the field is null, and an empty danmuText later
        // selects the no-danmu layout.
        mCardViewModel.tipOffDanmuBean?.nickname?.let {
            userName = it
        }

        mCardViewModel.tipOffDanmuBean?.content?.let {
            danmuText = it
        }
        // The style resource picked by this when is passed to setStyle inside onCreate, so it is
        // set before the dialog itself is created.
        when (screenMode) {
            PlayerScreenMode.VERTICAL_THUMB -> R.style.Live_TipOffDialog_Portrait
            PlayerScreenMode.VERTICAL_FULLSCREEN -> R.style.Live_TipOffDialog_Portrait_FullScreen
            PlayerScreenMode.LANDSCAPE -> R.style.Live_TipOffDialog_LandScape
            else -> R.style.Live_TipOffDialog_Portrait
        }.apply {
            setStyle(STYLE_NORMAL, this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mContentView = inflater.inflate(layoutId, container, false)
        //竖屏模式需要提示语,横屏不用
        if (!LiveEventReporter.isLandscape(screenMode)) {
            // With text, the danmu block shows the message formatted into live_card_silent_danmu,
            // and the nickname goes into the name view inside with_danmu; otherwise only the
            // no-danmu block is shown.
            if (!TextUtils.isEmpty(danmuText)) {
                mContentView.findViewById<View>(R.id.with_danmu_layout).visibility = View.VISIBLE
                mContentView.findViewById<TextView>(R.id.danmu).let {
                    it.text = getString(R.string.live_card_silent_danmu, danmuText)
                    it.visibility = View.VISIBLE
                }//有弹幕
                mContentView.findViewById<View>(R.id.with_danmu).findViewById<TextView>(R.id.name).text = userName
            } else {
                mContentView.findViewById<View>(R.id.no_danmu_layout).visibility = View.VISIBLE//无弹幕
            }
            mContentView.findViewById<Button>(R.id.cancel).setOnClickListener {
                dismiss()
            }
        }

        // This lookup runs in every mode, so the name is also filled in for the landscape layout,
        // which skips the block above.
        mContentView.findViewById<TextView>(R.id.name).text = userName
        mRecyclerView = mContentView.findViewById(R.id.recycler)
        // Without a context, no layout manager or adapter is attached and the list stays empty.
        context?.let {
            mRecyclerView.layoutManager = LinearLayoutManager(it)
            // Thumb mode uses the default divider, while fullscreen and landscape use a gray
            // divider with the extra true flag; other modes get no divider.
            when (screenMode) {
                PlayerScreenMode.VERTICAL_THUMB -> {
                    mRecyclerView.addItemDecoration(LineItemDecoration(it))
                }
                PlayerScreenMode.VERTICAL_FULLSCREEN,
                PlayerScreenMode.LANDSCAPE -> {
                    mRecyclerView.addItemDecoration(LineItemDecoration(it, true, R.color.live_text_gray))
                }
                else -> {

                }
            }
            mRecyclerView.adapter = SilentPeriodAdapter(periodList)
        }

        return mContentView
    }

    override fun onStart() {
        super.onStart()
        //竖屏处理
        if (!LiveEventReporter.isLandscape(screenMode)) {
            //超过6项出现滚动条
            if (periodList.size > 6) {
                // For example, 7 periods fix the list at dpToPx(288), whereas 6 or fewer keep the
                // height from the layout XML; landscape is never capped.
                mRecyclerView.layoutParams?.let { layoutParams ->
                    context?.let {
                        layoutParams.height = ScreenUtils.dpToPx(it, 288f)
                    }
                }
            }
        }
        // Portrait gets a full-width sheet anchored at the bottom with the bottom animation;
        // landscape gets a full-height panel at the end edge with the side-panel animation.
        dialog.window?.let { window ->
            if (!LiveEventReporter.isLandscape(screenMode)) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                window.setGravity(Gravity.BOTTOM)
                window.setWindowAnimations(R.style.LiveCardDialogBottom)
            } else {
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                window.setGravity(Gravity.END)
                window.setWindowAnimations(R.style.Live_Animation_SidePannel)
            }

        }
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        // Showing is skipped when there is no manager or its state is already saved, because
        // committing after onSaveInstanceState would throw.
        if (null != manager && !manager.isStateSaved) {
            super.show(manager, tag)
        }
    }

    override fun dismiss() {
        // Uses the state-loss variant, so a tap on an item after the state is saved still closes
        // the dialog without throwing.
        super.dismissAllowingStateLoss()
    }

    private val layoutId: Int
        @LayoutRes
        get() = when (screenMode) {
            PlayerScreenMode.VERTICAL_THUMB -> R.layout.bili_live_silent_period_dialog_portrait
            PlayerScreenMode.VERTICAL_FULLSCREEN -> R.layout.bili_live_silent_period_dialog_portrait_fullscreen
            PlayerScreenMode.LANDSCAPE -> R.layout.bili_live_silent_period_dialog_landspace
            else -> R.layout.bili_live_silent_period_dialog_portrait
        }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class SilentPeriodAdapter(val mList: ArrayList<NorraRiaSilentPeriodInfo>) : RecyclerView.Adapter<ReasonViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReasonViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.bili_live_tipoff_reason_portrait_item, parent, false)
            return ReasonViewHolder(view)
        }

        override fun onBindViewHolder(holder: ReasonViewHolder, position: Int) {
            run {
                // The position is captured when the row is bound, so the click uses the period
                // that was in that slot at bind time.
                holder.bind(mList[position].title, screenMode)
                holder.setClickListener(View.OnClickListener {
                    (rootViewModel.viewModelMap[LiveRoomCardViewModel::class.java] as? LiveRoomCardViewModel
                            ?: throw IllegalStateException(LiveRoomCardViewModel::class.java.name + " was not injected !")).also {
                        // The view model is looked up again when the click happens, with the same
                        // injection check as in onCreate, and the chosen period's value is sent
                        // before the dialog closes.
                        it.postUserSilent(mList[position].value)
                    }
                    dismiss()
                })
            }
        }

        override fun getItemCount(): Int {
            return mList.size
        }
    }

    class ReasonViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.item)

        /**
         * Thumb mode uses the day/night headline color, and fullscreen and landscape use white
         * because their panels are dark; any other mode keeps the color from the item layout.
         */
        fun bind(text: CharSequence, screenState: PlayerScreenMode) {
            when (screenState) {
                PlayerScreenMode.VERTICAL_THUMB -> {
                    titleView.setTextColor(ContextCompat.getColor(titleView.context, R.color.daynight_color_text_headline))
                }
                PlayerScreenMode.VERTICAL_FULLSCREEN,
                PlayerScreenMode.LANDSCAPE -> {
                    titleView.setTextColor(Color.WHITE)
                }
                else -> {

                }
            }
            titleView.text = text
        }

        fun setClickListener(onClickListener: View.OnClickListener) {
            itemView.setOnClickListener(onClickListener)
        }
    }

    companion object {
        private const val KEY_PERIOD_LIST = "period_list"

        /**
         * onCreate reads KEY_PERIOD_LIST from the arguments, so a dialog built with the plain
         * constructor keeps the empty default list.
         */
        fun newInstance(periodNorraRia: ArrayList<NorraRiaSilentPeriodInfo>): LiveSilentTimeDialog {
            return LiveSilentTimeDialog().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(KEY_PERIOD_LIST, periodNorraRia)
                }
            }
        }
    }
}
