/*
 * Hosts a single gift-lottery view as a Banner2 entry, inflating its layout into itself and
 * reporting taps and hides through LotteryCallback. showLottery makes the view visible with the
 * lottery's tip image and count, while hideGiftView removes it from the layout and then notifies
 * the callback.
 */
package app.player

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaLotteryInfo
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.ViewBindings
import com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.widget.Banner2
import com.bilibili.bililive.videoliveplayer.ui.widget.LiveRoomGiftLotteryView

class GiftLotteryLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), Banner2 {

    val giftView: LiveRoomGiftLotteryView by ViewBindings.bindView(this, ResourceIds2.Ids.gift_lottery)

    var callback: LotteryCallback? = null

    init {
        // Inflation runs before giftView is first read, so the view with the gift_lottery id
        // exists when the delegate is first used.
        inflate(context, ResourceIds2.Layouts.bili_app_live_gift_pk_lottery, this)
        giftView.setOnClickListener { callback?.onGiftClick() }
    }

    override val view: View get() = this

    override val level: Int get() = 400

    override fun getItemHeight(): Int = LiveEventReporter.dipToPx(context, 44f)

    override fun getItemWidth(): Int = LiveEventReporter.dipToPx(context, 44f)

    override fun getItemSpacing(): Int = LiveEventReporter.dipToPx(context, 4f)

    /**
     * Sets alpha back to 1 while hiding; the callback is told only after the view is gone.
     */
    fun hideGiftView() {
        giftView.visibility = View.GONE
        giftView.alpha = 1f
        callback?.onGiftHidden()
    }

    /**
     * Calling again with another lottery replaces the image url and count on the same view and
     * makes it opaque and visible again.
     */
    fun showLottery(lottery: NorraRiaLotteryInfo.Lottery, lotteryNums: Int) {
        giftView.apply {
            visibility = View.VISIBLE
            alpha = 1f
            setImgUrl(lottery.mAssetTipsPic)
            setLotteryNums(lotteryNums)
        }
    }

    interface LotteryCallback {
        fun onGiftClick()
        fun onGiftHidden()
    }
}
