/*
 * Draws the camera tile in the publish media grid. Tapping it either shows a toast explaining why
 * the camera is blocked, or opens MediaChooserActivity with key_check_user set to true.
 */
package app.player

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.bilibili.bplus.following.publish.adapter.PublishMediaAdapter
import com.bilibili.bplus.following.publish.view.MediaChooserActivity
import com.bilibili.bplus.following.publish.view.fragmentV2.MediaPickerFragment
import com.bilibili.bplus.followingcard.api.entity.BaseMediaMultype
import com.bilibili.bplus.followingcard.widget.recyclerView.BaseCardAdapter
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder
import app.player.TypedItem

class PhotoPickDelegate(context: Context, private val mediaAdapter: PublishMediaAdapter) : BaseCardAdapter<TypedItem>(context) {
    override fun onBindViewHolder(typedItem: TypedItem, followingViewHolder: CardViewHolder, list: MutableList<Any>) {
        bindMedia(typedItem as BaseMediaMultype, followingViewHolder, list)
    }

    override fun createViewHolder(viewGroup: ViewGroup, list: MutableList<TypedItem>): CardViewHolder {
        val followingViewHolder = CardViewHolder.create(context, viewGroup, AppResources8.LayoutRes2.fragment_img_recyclerview_photo)
        followingViewHolder.itemView.setOnClickListener {
            // The checks run in order. Video mode toasts following_clip_no_camera; otherwise a
            // non-null media list in multi-image mode toasts following_image_max_no_camera. The
            // chooser starts only when neither applies.
            if (PublishLimits.isVideoMode()) {
                ToastHelper.show(context, AppResources8.StringRes2.following_clip_no_camera, Toast.LENGTH_SHORT)
            } else if (MediaPickerFragment.getMediaList() != null && PublishLimits.isMultiImageMode()) {
                ToastHelper.show(context, AppResources8.StringRes2.following_image_max_no_camera, Toast.LENGTH_SHORT)
            } else {
                val createIntent = MediaChooserActivity.createIntent(context)
                createIntent.putExtra("key_check_user", true)
                context.startActivity(createIntent)
            }
        }
        return followingViewHolder
    }

    /**
     * Empty, so the tile looks the same for every item and the payload list is ignored.
     */
    protected fun bindMedia(multype: BaseMediaMultype, followingViewHolder: CardViewHolder, list: List<*>) {}
}
