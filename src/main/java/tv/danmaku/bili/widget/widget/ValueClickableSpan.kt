/*
 * A ClickableSpan that holds one value and passes it to onItemClick when clicked, instead of
 * passing the View.
 */
package tv.danmaku.bili.widget.widget

import android.text.style.ClickableSpan
import android.view.View

abstract class ValueClickableSpan<T>(private val value: T) : ClickableSpan() {

    /**
     * 这个Span处理了点击处理，交给children自行处理自己的点击操作
     */
    override fun onClick(widget: View?) {
        onItemClick(value)
    }

    abstract fun onItemClick(item: T)
}
