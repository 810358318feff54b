/*
 * Base for a live text item that carries a user id, an optional name and subtitle, and a clickable
 * span for the name. Subclasses supply defaultName and defaultSubtitle, which name and subtitle
 * return while no text has been set or after it was set to null.
 */
package app.player

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

abstract class BaseLiveText {


    var userId: Long = 0

    var isHighlighted = false

    private var clickListener: OnUserNameClickListener? = null

    private var nameText: CharSequence? = null
    val name: CharSequence
        get() {
            return nameText ?: defaultName
        }

    protected fun setName(textName: CharSequence?) {
        nameText = textName
    }

    private var subtitleText: CharSequence? = null
    val subtitle: CharSequence
        get() {
            return subtitleText ?: defaultSubtitle
        }

    protected fun setSubtitle(textSubtitle: CharSequence?) {
        subtitleText = textSubtitle
    }

    abstract val defaultName: CharSequence
    abstract val defaultSubtitle: CharSequence

    interface OnUserNameClickListener {
        fun onClick4(uid: Long)
    }

    fun setOnUserNameClickListener(onUserNameClickListener: OnUserNameClickListener) {
        clickListener = onUserNameClickListener
    }

    /**
     * Reads userId and the listener at click time, so later changes to either take effect; with no
     * listener a click does nothing. Underline is turned off when the span is drawn.
     */
    val span: ClickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            clickListener?.onClick4(userId)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }

    }
}
