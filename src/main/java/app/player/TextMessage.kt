package app.player

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

/**
 * A simple text message item for the chat/danmaku list.
 * Displays plain text in a fixed color.
 *
 * @param mMessage the text to display
 */
class TextMessage(private var mMessage: String) : ClickableUserText() {

    override val defaultName: CharSequence get() {
        val result = SpannableStringBuilder()
        result.append(mMessage)
        // The span covers the whole message. An empty message would give a zero-length exclusive
        // span, which SpannableStringBuilder rejects.
        result.setSpan(
            ForegroundColorSpan(-0x8d67),
            0,
            mMessage.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return result
    }

    override val defaultSubtitle: CharSequence get() {
        // Same styling as the name, built fresh on every call.
        return defaultName
    }
}
