/*
 * Binds a picture card in a two-column waterfall list and opens the image viewer on tap.
 * createViewHolder computes one column's width, and onBindViewHolder sizes the image from it using
 * the first picture's ratio. onBindViewHolder also tags the root view with a crop type, which the
 * click handler reads back when it launches the viewer. The constructor's position is passed to
 * the viewer and is separate from the list index looked up on each tap.
 */
package app.player

import android.view.View
import android.view.ViewGroup
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.PaintingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.PictureItem
import com.bilibili.bplus.followingcard.helper.FollowingTextUtils
import com.bilibili.bplus.followingcard.helper.WaterFallPicCalculator
import com.bilibili.bplus.followingcard.widget.AllDayImageView
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder
import com.bilibili.bplus.imageviewer.ImagesViewerActivity
import com.facebook.drawee.drawable.ScalingUtils

class PaintingCardDelegate2(cardContext: FollowingCardFragment?, val position: Int) :
    BaseCardDelegate<PaintingCard>(cardContext) {

    /**
     * Holds a placeholder width until createViewHolder runs. The field is shared by every holder
     * of this delegate, so it keeps the last computed width.
     */
    private var cardWidth = 100f

    /**
     * The width of three 6dp gaps is subtracted from the screen width before halving. For example,
     * a 1080px screen at 3x density gives (1080 − 54) / 2 = 513px.
     */
    override fun createViewHolder(
        parent: ViewGroup,
        items: MutableList<FollowingCard<PaintingCard>>?
    ): CardViewHolder {
        // Two columns separated by 6dp gaps
        cardWidth = ((DensityUtils.getScreenWidth(parent.context) - ScreenUtils.dpToPx(parent.context, 6f) * 3) / 2).toFloat()
        val holder = CardViewHolder.create(parent.context, parent, R.layout.item_following_card_topic_picture)
        holder.setOnClick(R.id.rl_root_main, View.OnClickListener {
            if (items.isNullOrEmpty()) return@OnClickListener
            // The adapter index is resolved on each tap because the holder may since have been
            // rebound; out-of-range indexes are ignored.
            val position = getCardPosition(holder, items)
            if (position < 0 || position >= items.size) return@OnClickListener
            val card2 = items[position]
            val card = card2.cardInfo ?: return@OnClickListener
            val item = card.item ?: return@OnClickListener
            val pictureItems = item.pictures
            if (pictureItems.isNullOrEmpty()) return@OnClickListener

            val videoView = it.findViewById<View>(R.id.iv_pic)
            // The new list is a fresh ArrayList but holds the same PictureItem instances, so the
            // fields set below change the card's own pictures.
            val pic = arrayListOf<PictureItem>()
            pic.addAll(pictureItems)
            // Only the first picture gets the image view's on-screen position, and the rest are
            // marked hidden. Every picture gets the view's width and height.
            pic.forEachIndexed { index, item ->
                if (index == 0) {
                    val location = IntArray(2)
                    videoView.getLocationOnScreen(location)
                    item.mScreenLocationX = location[0]
                    item.mScreenLocationY = location[1]
                } else {
                    item.isHide = true
                }
                item.mViewWidth = videoView.width
                item.mViewHeight = videoView.height
            }

            // Reads the crop type that onBindViewHolder stored on rl_root_main; it is null when
            // the image is not center-cropped.
            val cropType = it.getTag() as? ImagesViewerActivity.CropType
            // Opens the viewer at picture index 0. Nothing opens when fragment is null.
            fragment?.openImageViewer(
                card2,
                pic,
                0,
                this.position,
                103,
                cropType
            )
        })

        return holder
    }

    override fun onBindViewHolder(
        card: FollowingCard<PaintingCard>?,
        holder: CardViewHolder,
        payloads: MutableList<Any>
    ) {
        val pictures = card?.cardInfo?.item?.pictures
        val picView = holder.findView<AllDayImageView>(R.id.iv_pic)
        val rlRootMain = holder.findView<View>(R.id.rl_root_main)
        val picCount = pictures?.size ?: 0
        // The count badge shows only for two or more pictures; for example, 3 pictures show "3P".
        if (picCount == 0 || picCount == 1) {
            holder.setVisible(R.id.tv_desc_pic_count, false)
        } else {
            holder.setVisible(R.id.tv_desc_pic_count, true)
            holder.setText(R.id.tv_desc_pic_count, "${picCount}P")
        }
        val item = pictures?.firstOrNull()
        // The width is always set to the column width; only the height depends on the picture.
        val layoutParams = picView.getLayoutParams()
        layoutParams.width = cardWidth.toInt()
        // With no picture, the default ratio sets the height and a placeholder loads with an empty
        // URL, then the method returns early.
        if (item == null) {
            holder.setVisible(R.id.tv_desc_is_gif, false)
            layoutParams.height =
                (cardWidth * WaterFallPicCalculator.getDefaultRatio()).toInt()
            picView.setLayoutParams(layoutParams)
            holder.setAllDayImage(R.id.iv_pic, "", R.drawable.bg_placeholder_round5_rect)
            return
        }

        holder.setVisible(R.id.tv_desc_is_gif, FollowingTextUtils.isGif(item.imgSrc))
        // Height is passed as the first argument. The height is radio times the column width, so
        // radio 1.5 with width 513 gives 769.
        val result = WaterFallPicCalculator.computePicResult(item.imgHeight, item.imgWidth)
        val radio: Float = result.radio
        val scaleType: ScalingUtils.ScaleType = result.scaleType
        layoutParams.height = (radio * cardWidth).toInt()
        picView.setLayoutParams(layoutParams)
        val hierarchy = picView.getHierarchy()
        hierarchy.setActualImageScaleType(scaleType)
        // Only CENTER_CROP tags the root. Any other scale type clears the tag, so a recycled
        // holder cannot keep an earlier crop type.
        if (scaleType == ScalingUtils.ScaleType.CENTER_CROP) {
            rlRootMain.setTag(ImagesViewerActivity.CropType.CENTER)
        } else {
            rlRootMain.setTag(null)
        }
        holder.setAllDayImage(R.id.iv_pic, item.imgSrc ?: "", R.drawable.bg_placeholder_round5_rect, true)
    }
}
