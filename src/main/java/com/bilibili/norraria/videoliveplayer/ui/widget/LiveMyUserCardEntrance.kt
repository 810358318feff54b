package com.bilibili.norraria.videoliveplayer.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import common.R

/**
 * 直播间-用户信息卡片入口
 *
 */
class LiveMyUserCardEntrance @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    private var viewCache: HashMap<Int, View>? = null

    init {
        inflate(context, R.layout.live_room_my_user_card_entrance, this)
    }

    /**
     * A null or empty avatar leaves the current image unchanged.
     */
    fun loadAvatar(avatar: String?) {
        if (avatar != null && avatar.isNotEmpty()) {
            ImageLoader.getInstance().loadImage(
                    avatar,
                    findViewCached(R.id.user_mng_entrance_avatar) as StaticImageView
            )
        }
    }

    /**
     * The badge is shown and hidden only by visibility, never removed.
     */
    fun showBadge() {
        (findViewCached(R.id.user_mng_entrance_avatar_badge) as ImageView).setVisibility(
                View.VISIBLE
        )
    }

    fun hideBadge() {
        (findViewCached(R.id.user_mng_entrance_avatar_badge) as ImageView).setVisibility(View.GONE)
    }

    /**
     * Lookups by id are cached. The map is created on first use, so views are searched only once.
     */
    fun findViewCached(id: Int): View {
        var viewCache = viewCache
        if (viewCache == null) {
            viewCache = HashMap()
            this.viewCache = viewCache
        }
        var cView= viewCache[id]
        if (cView == null) {
            cView = findViewById(id)
            viewCache.put(id, cView)
        }
        return cView!!
    }
}
