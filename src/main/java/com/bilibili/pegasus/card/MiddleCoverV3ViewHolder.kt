/*
 * Binds a MiddleCoverV3Item: a cover image, a title, two description lines and an optional
 * right-hand tag. A click is forwarded by wrapping the item in a BasicIndexItem before calling
 * jumpToUri. The text views are filled through a setTextOrHide declared locally inside bindData.
 */
package com.bilibili.pegasus.card

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.player.AppResources4.IdRes
import com.bilibili.app.comm.list.widget.tag.tagtinttext.TagTintTextView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.api.modelv2.MiddleCoverV3Item
import com.bilibili.pegasus.card.base.BaseCardHolder

class MiddleCoverV3ViewHolder(itemView: View) : BaseCardHolder<MiddleCoverV3Item>(itemView) {
    private val coverImageView: StaticImageView = itemView.findViewById(IdRes.cover)
    private val titleView: TextView = itemView.findViewById(IdRes.title)
    private val desc1View: TextView = itemView.findViewById(IdRes.desc1)
    private val desc2View: TextView = itemView.findViewById(IdRes.desc2)
    private val rightTextView: TagTintTextView = itemView.findViewById(IdRes.cover_right_text)

    init {
        itemView.setOnClickListener {
            // jumpToUri gets a BasicIndexItem built at click time. superItem keeps the original
            // item, goTo is copied, and item.uri fills both param and uri.
            val indexItem = BasicIndexItem()
            indexItem.superItem = item
            indexItem.goTo = item.goTo
            indexItem.param = item.uri
            indexItem.uri = item.uri
            actionHelper?.jumpToUri(itemView.context, indexItem)
        }
    }

    override fun bindData() {
        // empty text keeps the view's space (INVISIBLE), unlike the shared setTextOrHide
        fun TextView.setTextOrHide(content: CharSequence?) {
            // TextUtils.isEmpty is true for null or zero length, so a null title also goes
            // INVISIBLE, while text made only of spaces is shown.
            if (TextUtils.isEmpty(content)) {
                visibility = View.INVISIBLE
            } else {
                visibility = View.VISIBLE
                text = content
            }
        }

        ImageLoader.getInstance().loadImage(item.cover, coverImageView)
        titleView.setTextOrHide(item.title)
        desc1View.setTextOrHide(item.descOne)
        desc2View.setTextOrHide(item.descTwo)
        val coverBadgeStyle = item.coverBadgeStyle
        // A missing style or blank text hides the tag with GONE, so it takes no space, unlike the
        // text views above.
        if (coverBadgeStyle != null && coverBadgeStyle.text.isNullOrBlank().not()) {
            rightTextView.createTagSpan()
                    .setText(coverBadgeStyle.text)
                    .setTextFillColor(coverBadgeStyle.textColor)
                    .setBackgroundFillColor(coverBadgeStyle.bgColor)
                    .setStrokeWidth(coverBadgeStyle.bgStyle)
                    .display(true)
        } else {
            rightTextView.visibility = View.GONE
        }
    }
}
