/*
 * Shows one banner cell with a cover, a colored title, a rank and a close button in a banner strip
 * built on BaseBannerView. setBanner keeps a single cell, replacing its data on later calls, and
 * hands the list to the base class. Clicks on the cell and on its close button are both forwarded
 * to bannerActionListener, and nothing is reported while it is null.
 */
package app.player

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomBanner
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.widget.BaseBannerView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView

class RoomBottomBannerView(context: Context) : BaseBannerView(context) {

    /**
     * Holds at most one cell: setBanner adds the first and then only overwrites it.
     */
    private val banners = ArrayList<BannerCell>()
    var bannerActionListener: BannerActionListener? = null


    init {
        setHeightRatio(0.7f)
        setOnBannerClickListener(object : OnBannerClickListener {
            override fun onClick(item: BannerEntry, pos: Int) {
                // Only BannerCell items carry a banner to report, so other entries are ignored.
                if (item is RoomBottomBannerView.BannerCell) {
                    if (bannerActionListener != null) {
                        bannerActionListener!!.onBannerClick(item.banner)
                    }
                }
            }
        })
    }

    override val level: Int
        get() = 100

    /**
     * Each cell is 60 by 42 dp with 4 dp gaps, all converted to pixels for the current screen.
     */
    override fun getItemWidth(): Int {
        return LiveEventReporter.dipToPx(context, 60f)
    }

    override fun getItemHeight(): Int {
        return LiveEventReporter.dipToPx(context, 42f)
    }

    override fun getItemSpacing(): Int {
        return LiveEventReporter.dipToPx(context, 4f)
    }

    fun setBanner(banner: NorraRiaRoomBanner.BannerItem) {
        if (banners.size == 0) {
            banners.add(BannerCell(banner))
        } else {
            // Reusing the cell means the close handler, which reads banner when clicked, reports
            // the newest data.
            banners[0].banner = banner
        }

        // The list is handed over again even when only the cell's data changed.
        super.setBannerItems(banners)
    }

    /**
     * Inner, so that it can reach bannerActionListener of the enclosing view.
     */
    private inner class BannerCell(var banner: NorraRiaRoomBanner.BannerItem) : BaseBannerView.BaseBannerItem() {

        override fun getLayoutId(): Int {
            return ResourceIds6.Layout2.live_room_bottom_banner_v3
        }

        override fun bindView(view: View) {
            val imageView = view.findViewById(ResourceIds6.Id.room_bottom_banner_cover) as ScalableImageView
            ImageLoader.getInstance().loadImage(this.banner.cover, imageView as ImageView)

            val tvTitle = view.findViewById(ResourceIds6.Id.room_bottom_banner_title) as TextView
            // Title and rank share one color, which falls back to white when the banner color
            // can't be parsed.
            tvTitle.setTextColor(LiveEventReporter.parseColor(this.banner.color, Color.WHITE))
            tvTitle.setText(if (TextUtils.isEmpty(this.banner.title)) "" else this.banner.title)

            val tvRank = view.findViewById(ResourceIds6.Id.room_bottom_banner_rank) as TextView//排名
            tvRank.setTextColor(LiveEventReporter.parseColor(this.banner.color, Color.WHITE))
            tvRank.setText(if (TextUtils.isEmpty(this.banner.rank)) "" else this.banner.rank)

            view.findViewById<View>(ResourceIds6.Id.room_bottom_banner_close).setOnClickListener {
                if (bannerActionListener != null) {
                    bannerActionListener!!.onBannerClose(this.banner)
                }
            }
        }
    }

    interface BannerActionListener {
        fun onBannerClick(banner: NorraRiaRoomBanner.BannerItem)

        fun onBannerClose(banner: NorraRiaRoomBanner.BannerItem)
    }
}
