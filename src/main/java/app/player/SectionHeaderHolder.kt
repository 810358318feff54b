/*
 * Shows a section header picture, or a hint whose annotated part reloads the picture when loading
 * fails. setCardInfo remembers the card and starts loading its displayUrl. The shared
 * imageListener switches between the picture and the hint as the load starts, fails or completes.
 */
package app.player

import android.content.Context
import android.graphics.Bitmap
import android.text.Annotation
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import android.support.v4.content.ContextCompat
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.SectionHeaderCard
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ImageLoadingListener
import com.bilibili.lib.image.drawee.StaticImageView

class SectionHeaderHolder(context: Context, itemView: View): CardViewHolder(context, itemView) {

    /**
     * This is the last card passed to setCardInfo. The reload link in showErrorHint passes it back
     * to setCardInfo.
     */
    private var headerCard: SectionHeaderCard? = null
    private var picView: StaticImageView? = null
    private var errorHint: TextView? = null

    init {
        picView = itemView.findViewById(R.id.pic)
        errorHint = itemView.findViewById(R.id.error_hint)
    }

    fun bindCard(card: FollowingCard<SectionHeaderCard>?) {
        setCardInfo(card?.cardInfo)
    }

    fun setCardInfo(card: SectionHeaderCard?) {
        this.headerCard = card
        val url = headerCard?.displayUrl
        val pic = picView
        // If the url is null or empty, or the pic view is missing, both views keep their
        // visibility. A recycled holder can then still show the previous card's hint.
        if (url?.length ?: 0 > 0 && pic != null) {
            showImageHideError()
            ImageLoader.getInstance().loadImageWithListener(url, pic, imageListener)
        }
    }

    /**
     * This is initialized during construction, before any bind. Start and completion both show the
     * picture, so a successful retry hides the hint again.
     */
    private val imageListener = object : ImageLoadingListener {
        override fun onLoadStarted(uri: String?, view: View?) {
            showImageHideError()
        }

        override fun onLoadFailed(uri: String?, view: View?, reason: String?) {
            showErrorHint()
        }

        override fun onLoadCompleted(uri: String?, view: View?, bitmap: Bitmap?) {
            showImageHideError()
        }
    }

    private fun showImageHideError() {
        picView?.visibility = View.VISIBLE
        errorHint?.visibility = View.GONE
    }

    private fun showErrorHint() {
        errorHint?.visibility = View.VISIBLE
        picView?.visibility = View.GONE

        // getText keeps the resource's annotation spans. getString would return a plain String,
        // and the cast to SpannedString would fail.
        val annotated = context.getText(R.string.following_event_card_pic_reload)
        val spannedAnnotated =
            annotated as SpannedString

        //解析Annotation标签
        val annotations = spannedAnnotated.getSpans(0, spannedAnnotated.length, Annotation::class.java)

        val ssb = SpannableString(spannedAnnotated)

        for (annotation in annotations) {
            // Only annotations with key click and value true become links. The text they cover
            // gets the primary theme color and a clickable span over the same range.
            if (annotation.key == "click" && annotation.value == "true") {
                val start = spannedAnnotated.getSpanStart(annotation)
                val end = spannedAnnotated.getSpanEnd(annotation)
                ssb.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            context,
                            R.color.theme_color_primary
                        )
                    ), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // Tapping the link loads the current card's picture again and hides the hint.
                ssb.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        setCardInfo(headerCard)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        // Removes the underline that the default ClickableSpan drawing adds.
                        ds.isUnderlineText = false
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Without LinkMovementMethod, the TextView would not pass touches to the ClickableSpan,
        // and the reload link would not respond.
        errorHint?.setMovementMethod(LinkMovementMethod.getInstance());
        errorHint?.setText(ssb)
    }
}
