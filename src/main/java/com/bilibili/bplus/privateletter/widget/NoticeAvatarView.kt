/*
 * Shows a notice avatar in one of three states: a single image, two overlapping images, or
 * nothing. Each state method sets the visibility of all four child views. The single and double
 * states also load their URLs through ImageLoader with shared options, which use the default
 * avatar as both the placeholder and the failure image.
 */
package com.bilibili.bplus.privateletter.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.player.R
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ImageOptions

class NoticeAvatarView : FrameLayout {
    private val singleAvatar: ImageView
    private val twoAvatarContainer: View
    private val bottomAvatar: ImageView
    private val topAvatar: ImageView
    private val avatarOptions: ImageOptions

    constructor(context: Context?) : this(context, null) {}

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0) {}

    /**
     * The non-null assertion makes a null context throw during construction.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context!!, attrs, defStyle) {
        val root: View = LayoutInflater.from(getContext()).inflate(R.layout.layout_notice_avatar, this)
        singleAvatar = root.findViewById(R.id.single_avatar)
        twoAvatarContainer = root.findViewById(R.id.two_avatar_container)
        bottomAvatar = root.findViewById(R.id.avatar_bottom)
        topAvatar = root.findViewById(R.id.avatar_top)
        // The default avatar serves as the placeholder while loading and the failure image.
        avatarOptions = ImageOptions()
        avatarOptions.failureRes = R.drawable.ic_im_avator_default
        avatarOptions.placeholderRes = R.drawable.ic_im_avator_default
    }

    /**
     * Hides the two-avatar views before loading the URL into the single image.
     */
    fun showSingleAvatar(url: String?) {
        bottomAvatar.visibility = View.GONE
        topAvatar.visibility = View.GONE
        twoAvatarContainer.visibility = View.GONE
        singleAvatar.visibility = View.VISIBLE
        ImageLoader.getInstance().loadImageWithOptions(url, singleAvatar, avatarOptions)
    }

    /**
     * url1 goes to the top image and url2 to the bottom one.
     */
    fun showDoubleAvatar(url1: String?, url2: String?) {
        bottomAvatar.visibility = View.VISIBLE
        topAvatar.visibility = View.VISIBLE
        twoAvatarContainer.visibility = View.VISIBLE
        singleAvatar.visibility = View.GONE
        ImageLoader.getInstance().loadImageWithOptions(url1, topAvatar, avatarOptions)
        ImageLoader.getInstance().loadImageWithOptions(url2, bottomAvatar, avatarOptions)
    }

    /**
     * Only hides the views; images already loaded are left in place.
     */
    fun hideAvatars() {
        bottomAvatar.visibility = View.GONE
        topAvatar.visibility = View.GONE
        twoAvatarContainer.visibility = View.GONE
        singleAvatar.visibility = View.GONE
    }
}
