package tv.danmaku.bili.widget.statefulbutton

import android.content.Context
import android.util.AttributeSet
import app.player.AbsStatefulButton

/**
 * A button with two states (for example voted and not voted), each with the background, icon,
 * text and colours that AbsStatefulButton's attributes give it.
 */
open class StatefulButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AbsStatefulButton(context, attrs, defStyleAttr) {

    fun updateState(state: Boolean) {
        onResult(state)
    }
}
