/*
 * Draws one selectable media tile, image or video, in the publish media grid and routes taps to
 * the PublishMediaAdapter's listener. createViewHolder inflates the tile and sizes its check area.
 * bindMedia fills the tile on a full bind and refreshes its enabled and checked state on every
 * bind, including payload-only rebinds. The check-area listener relies on two tags that bindMedia
 * stores on that view, and an image tap asks for a payload rebind of every item so selection
 * numbers stay current.
 */
package app.player

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.bilibili.boxing.model.entity.BaseMedia
import com.bilibili.boxing.model.entity.impl.ImageMedia
import com.bilibili.bplus.following.publish.adapter.PublishMediaAdapter
import com.bilibili.bplus.following.publish.model.FollowVideoMedia
import com.bilibili.bplus.following.publish.view.MediaItemLayout
import com.bilibili.bplus.followingcard.api.entity.BaseMediaMultype
import com.bilibili.bplus.followingcard.widget.recyclerView.BaseCardAdapter
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder
import app.player.TypedItem

class MediaItemDelegate(context: Context, private val mediaAdapter: PublishMediaAdapter) : BaseCardAdapter<TypedItem>(context) {
    /**
     * Reads the media from the view's default tag and the tile layout from the tag keyed
     * image_item_layout; both are set in bindMedia's full-bind path. Only ImageMedia and
     * FollowVideoMedia are dispatched, and other media types are ignored.
     */
    private val clickListener = View.OnClickListener { view ->
        if (view != null) {
            val mediaItemLayout = view.getTag(AppResources8.ViewIds.image_item_layout) as MediaItemLayout<*>
            val baseMedia = view.tag as BaseMedia
            if (baseMedia is ImageMedia) {
                mediaAdapter.mediaClickListener?.onImageClick(mediaItemLayout, baseMedia)
                // The non-empty payload sends every item down bindMedia's partial path, so checked
                // states and selection numbers are redrawn without resetting the media.
                mediaAdapter.notifyItemRangeChanged(0, mediaAdapter.itemCount, Any())
            } else if (baseMedia is FollowVideoMedia) {
                mediaAdapter.mediaClickListener?.onVideoClick(mediaItemLayout, baseMedia)
            }
        }
    }

    fun getClickListener(): View.OnClickListener {
        return clickListener
    }

    /**
     * The cast assumes every item given to this delegate is a BaseMediaMultype; any other
     * TypedItem throws ClassCastException.
     */
    public override fun onBindViewHolder(typedItem: TypedItem, followingViewHolder: CardViewHolder, list: MutableList<Any>) {
        bindMedia(typedItem as BaseMediaMultype, followingViewHolder, list)
    }

    override fun createViewHolder(viewGroup: ViewGroup, list: MutableList<TypedItem>): CardViewHolder {
        val followingViewHolder = CardViewHolder.create(context, viewGroup, AppResources8.LayoutRes2.fragment_img_recycleview_item)
        val checkClickView = followingViewHolder.findView<View>(AppResources8.ViewIds.media_item_check_layout)
        val layoutParams = checkClickView!!.layoutParams
        // WRAP_CONTENT, so the check area sizes to its padding and check icon.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        // The padding is 15dp on the left and bottom and 3dp on the top and right. This enlarges
        // the touch area toward the bottom-left of the check icon, which is fixed at 24dp square.
        val smallPadding = DensityUtils2.dp2px(checkClickView.context, 3.0f)
        val largePadding = DensityUtils2.dp2px(checkClickView.context, 15.0f)
        checkClickView.setPadding(largePadding, smallPadding, smallPadding, largePadding)
        val checkView = followingViewHolder.findView<View>(AppResources8.ViewIds.media_item_check)
        val layoutParams2 = checkView!!.layoutParams
        layoutParams2.width = DensityUtils2.dp2px(checkView.context, 24.0f)
        layoutParams2.height = DensityUtils2.dp2px(checkView.context, 24.0f)
        checkView.requestLayout()
        return followingViewHolder
    }

    protected fun bindMedia(multype: BaseMediaMultype, followingViewHolder: CardViewHolder, list: List<*>) {
        runForPosition(followingViewHolder, object : BaseCardAdapter.PositionCallback {
            override fun run(position: Int) {
                var isEnabled = true
                val mediaItemLayout = followingViewHolder.findView<View>(AppResources8.ViewIds.image_item_layout) as MediaItemLayout<BaseMedia>
                val checkedLayout = followingViewHolder.findView<View>(AppResources8.ViewIds.media_item_check_layout)
                // A tap on the tile itself always goes to the adapter's clickListener, while the
                // check area gets this class's listener below.
                followingViewHolder.setOnClick(AppResources8.ViewIds.image_item_layout, mediaAdapter.clickListener)
                val item = multype.item
                // Items whose payload is not a BaseMedia get only the tile click listener.
                if (item is BaseMedia) {
                    val baseMedia = item
                    // Full rebind only when there is no partial-update payload
                    if (list.isEmpty()) {
                        mediaItemLayout.tag = baseMedia
                        mediaItemLayout.setMedia(baseMedia)
                        checkedLayout!!.visibility = View.VISIBLE
                        checkedLayout.tag = baseMedia
                        checkedLayout.setTag(AppResources8.ViewIds.image_item_layout, mediaItemLayout)
                        followingViewHolder.setOnClick(AppResources8.ViewIds.media_item_check_layout, getClickListener())
                    }
                    // Enabled and checked state are refreshed on every bind. Example: an
                    // unselected image while isSingleSelect() is false is disabled and drawn
                    // unchecked with index 0. A selected image stays enabled and shows the index
                    // from findSelectedIndex.
                    if (baseMedia is ImageMedia) {
                        val isSelected = baseMedia.isSelected
                        if (!isSelected && !PublishLimits.isSingleSelect()) {
                            isEnabled = false
                        }
                        mediaItemLayout.setEnabled(isEnabled)
                        mediaItemLayout.setChecked(isSelected, if (isSelected) mediaAdapter.findSelectedIndex(multype) else 0)
                    } else if (baseMedia is FollowVideoMedia) {
                        val followVideoMedia = baseMedia
                        val isSelected = followVideoMedia.mIsSelected
                        if (!isSelected && !PublishLimits.isNormalMode()) {
                            isEnabled = false
                        }
                        mediaItemLayout.setEnabled(isEnabled)
                        // Videos never show a selection number; the index passed is 0 whether or
                        // not the video is checked.
                        mediaItemLayout.setChecked(isSelected, 0)
                    }
                }
            }
        })
    }
}
