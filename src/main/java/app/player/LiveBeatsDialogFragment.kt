/*
 * Shows a dialog where the user picks a beat to attach to a gift before sending it. The gift,
 * count and location arrive as arguments set by newInstance. onViewCreated takes the send-gift
 * view model from the root view model's map, clears and observes its roomBeats stream, then calls
 * loadRoomAllBeats to fill the list. The adapter reports the chosen beat through the BeatsListener
 * callbacks, which store the id, count and content that the send button later passes to
 * sendPropsDirectly. An OK result from the VIP purchase or settings screen reloads the beats and
 * posts a SpareEvent.
 */
package app.player

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.TextView
import android.arch.lifecycle.Observer
import com.bilibili.norraria.live.beans.NorraRiaGiftConfig
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAllBeats
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.bindDialogView
import com.bilibili.bililive.videoliveplayer.ui.live.center.VipRhythmFragment
import com.bilibili.bililive.videoliveplayer.ui.live.helper.LiveTextFormatter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.SpareEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.send.LiveRoomSendGiftViewModel
import com.bilibili.lib.image.ImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import tv.danmaku.bili.widget.LoadingImageView

/**
 * Implements BeatsListener so the adapter built in renderBeats can report selection, settings and
 * buy clicks back to this fragment.
 */
class LiveBeatsDialogFragment : LiveRoomDialogFragment(), BeatsAdapter.BeatsListener {

    private val mStormIcon by bindDialogView<SimpleDraweeView>(ResourceIds6.Id.storm_icon)
    private val mStormTitle by bindDialogView<TextView>(ResourceIds6.Id.storm_title)
    private val mStormPrice by bindDialogView<TextView>(ResourceIds6.Id.storm_price)
    private val mStormBeatsList by bindDialogView<RecyclerView>(ResourceIds6.Id.storm_list)
    private val mCancelBtn by bindDialogView<TextView>(ResourceIds6.Id.cancel_btn)
    private val mSendBtn by bindDialogView<TextView>(ResourceIds6.Id.ok_btn)
    private val mLoadingView by bindDialogView<LoadingImageView>(ResourceIds6.Id.loading_view)

    private var mAdapter: BeatsAdapter? = null
    /**
     * Stays null until onBeatSelected runs, and the send button treats null or empty as no beat
     * chosen.
     */
    private var beatId: String? = null
    private var beatNum: Int = 0
    private var beatContent: String? = null

    /**
     * Set in onViewCreated, so any use before that throws.
     */
    private lateinit var mViewModel: LiveRoomSendGiftViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The no-title feature must be requested before the dialog gets its content, which is why
        // it is done here and not later.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        return inflater.inflate(ResourceIds6.Layout2.bili_app_dialog_live_beats, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fails fast with IllegalStateException if the map has no entry for this class or the
        // entry is of another type.
        mViewModel = (rootViewModel.viewModelMap[LiveRoomSendGiftViewModel::class.java]
                as? LiveRoomSendGiftViewModel)
                ?: throw IllegalStateException("${LiveRoomSendGiftViewModel::class.java.name} was not injected !")
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Captured by the send click lambda; if arguments is null it stays null, and clicking send
        // then dismisses without sending anything.
        var gift: NorraRiaGiftConfig? = null
        arguments?.let {
            gift = it.getParcelable(PROP)
            ImageLoader.getInstance().loadImageWithPlaceholder(
                gift?.mWebp,
                mStormIcon,
                ResourceIds6.Drawable2.live_transparent_img_placeholder
            )
            mStormTitle.text = gift?.mName
            // A missing price is formatted as zero.
            mStormPrice.text = LiveTextFormatter.formatCount(gift?.mPrice ?: 0L)
        }
        mCancelBtn.setOnClickListener {
            dismissAllowingStateLoss()
        }
        mSendBtn.setOnClickListener {
            // isEmpty treats both null and "" as no selection.
            if (TextUtils.isEmpty(beatId)) {
                ToastHelper.showLong(context, ResourceIds6.LiveStringIds.live_beats_no_select)
            } else {
                gift?.let { it ->
                    mViewModel.sendPropsDirectly(
                        it,
                        this.arguments?.getInt(PROP_NUM) ?: 0,
                        this.arguments?.getIntArray(PROP_LOCATION),
                        beatId, beatNum, beatContent
                    )
                }
                dismissAllowingStateLoss()
            }
        }
        // Clearing the value before observing keeps an older result left in the stream from
        // rendering, and the null the observer then receives is skipped by the let.
        mViewModel.roomBeats.value = null
        mViewModel.roomBeats.observe(this, "LiveBeatsDialogFragmentV3",
            Observer { roomBeats ->
                roomBeats?.let { (beats, error) ->
                    when {
                        error != null -> mLoadingView.showError()
                        beats != null -> renderBeats(beats)
                    }

                }
            }
        )
        //initBeats
        mViewModel.loadRoomAllBeats()
    }

    /**
     * A new layout manager and adapter are built on every emission, so each reload replaces the
     * whole list. The fragment's stored beatId is not reset here.
     */
    private fun renderBeats(beats: NorraRiaAllBeats) {
        val beatsList = this@LiveBeatsDialogFragment.mStormBeatsList
        beatsList.layoutManager = LinearLayoutManager(context)
        mAdapter = BeatsAdapter(context).apply {
            setListener(this@LiveBeatsDialogFragment)
        }
        beatsList.adapter = mAdapter
        mAdapter?.setBeats(beats)
        // The send button label comes from the beats config; if the config is null, the text is
        // set to null.
        this@LiveBeatsDialogFragment.mSendBtn.text = beats.mBeatsConfig?.mAction
    }

    override fun onResume() {
        super.onResume()
        val window: Window? = dialog.window
        if (window != null) {
            // Width is fixed at 340dp. Height wraps content in landscape and is otherwise 11/16 of
            // the screen width, e.g. 1080px gives 742px.
            val width = DensityUtils2.getScreenWidth(activity)
            window.setLayout(
                DensityUtils2.dipToPx(activity, 340f),
                if (LiveEventReporter.isLandscape(rootViewModel.getScreenMode())) WRAP_CONTENT else width * 11 / 16
            )
            window.setGravity(Gravity.CENTER)
        }
    }

    /**
     * Any configuration change closes the dialog instead of re-laying it out.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        //关闭弹窗
        dismissAllowingStateLoss()
    }

    companion object {
        private const val PROP = "prop"
        private const val PROP_NUM = "prop_num"
        private const val PROP_LOCATION = "prop_location"

        /**
         * Stores the values that onViewCreated and the send click read back from arguments.
         */
        fun newInstance(
            gift: NorraRiaGiftConfig,
            propNum: Int,
            propLocation: IntArray?
        ): LiveBeatsDialogFragment {
            return LiveBeatsDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(PROP, gift)
                    putInt(PROP_NUM, propNum)
                    putIntArray(PROP_LOCATION, propLocation)
                }
            }
        }
    }

    override fun onBeatSelected(beatId: String, beatsNum: Int, content: String) {
        this.beatId = beatId
        beatNum = beatsNum
        beatContent = content
        // Send is enabled only for a non-empty id.
        mSendBtn.isEnabled = !TextUtils.isEmpty(this.beatId)
    }

    override fun onSettingsClick() {
        if (activity != null) {
            // Request code 4743 is one of the two codes that onActivityResult reloads on.
            startActivityForResult(VipRhythmFragment.newIntent(activity), 4743)
        }
    }

    override fun onBuyClick() {
        val activity = activity
        // Skips routing when the fragment is detached or the activity is finishing.
        if (activity == null || activity.isFinishing) {
            return
        }
        LiveRoomRoutes.openBuyVip(activity, this, 4739, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from either request reloads. The reload re-emits roomBeats, so
        // renderBeats rebuilds the adapter.
        if ((requestCode == 4739 || requestCode == 4743) && resultCode == Activity.RESULT_OK) {//返回后刷新节奏列表
            mViewModel.loadRoomAllBeats()
            mViewModel.postEvent(SpareEvent())
        }
    }
}
