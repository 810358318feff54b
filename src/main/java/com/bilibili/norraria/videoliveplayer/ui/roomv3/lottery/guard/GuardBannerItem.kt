/*
 * Wraps one guard entry as a recycling banner item that shows the guard's avatar, with a corner
 * badge shown only when that guard's uid equals the logged-in user's mid. Both createNewView and
 * bindView store the view they get and then call refreshAvatar, so the item always draws into the
 * view it was given last. The companion keeps the entries whose isOpen flag is set and turns each
 * into an item, in input order.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.guard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.player.ResourceIds6
import com.bilibili.base.BiliContext
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomGuardBuyInfo
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.image.ImageLoader

class GuardBannerItem(val guard: NorraRiaRoomGuardBuyInfo.Guard?) : AvatarBannerV3.RecyclingBannerItem() {
    /**
     * A null guard or a null face gives an empty string, and that string is passed to the image
     * loader as it is.
     */
    private val face: String
        get() = guard?.face ?: ""
    private var itemView: View? = null
    // 用字段来保存 登入用户MID
    private var cachedUid: Long = 0
    // 用property 避免每次获取currentUid 都要访问多次 BiliAccount
    private val currentUid: Long
        get() {
            // A mid at or below zero counts as not yet read, so the account is asked again on
            // every access until it returns a positive value; after that the cached value is kept
            // for the item's lifetime.
            if (cachedUid <= 0) {
                cachedUid = BiliAccount.getInstance(BiliContext.getApplication()).getMid()
            }
            return cachedUid
        }

    override fun bindView(itemView: View) {
        this.itemView = itemView
        refreshAvatar()
    }

    override fun createNewView(container: ViewGroup): View {
        // attachToRoot is false, so the view is not added to the container here and the caller
        // attaches it.
        val itemView = LayoutInflater.from(container.context).inflate(ResourceIds6.Layout2.bili_app_live_governor_list_avatar, container, false)
        this.itemView = itemView
        refreshAvatar()
        return itemView
    }

    /**
     * Does nothing visible before a view is stored, because both lookups are then null. A null
     * guard makes the uid comparison false, so the badge stays hidden.
     */
    private fun refreshAvatar() {
        val ivAvatar = itemView?.findViewById<ImageView>(ResourceIds6.Id.avatar)
        val ivCorner = itemView?.findViewById<ImageView>(ResourceIds6.Id.iv_close)
        ImageLoader.getInstance().loadImage(face, ivAvatar)
        // 只有当前登录用户本人的头像才显示角标
        ivCorner?.visibility = if (currentUid == guard?.uid) View.VISIBLE else View.GONE
    }

    companion object {
        @JvmStatic
        fun filterOpenGuards(guards: ArrayList<NorraRiaRoomGuardBuyInfo.Guard>): ArrayList<GuardBannerItem> {
            val openGuards = ArrayList<GuardBannerItem>()
            // For example, guards [open A, closed B, open C] give items for A and C only. An empty
            // list gives an empty list.
            guards.forEach {
                if (it.isOpen) {
                    openGuards.add(GuardBannerItem(it))
                }
            }
            return openGuards
        }
    }
}
