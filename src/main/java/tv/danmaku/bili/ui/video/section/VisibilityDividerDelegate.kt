/*
 * Supplies one divider row, like DividerDelegate but with no top margin and with a visibility
 * switch. The delegate stores the last requested visibility and the latest holder it created.
 * setDividerVisible applies the value to that holder at once, and createViewHolder applies the
 * stored value to each new holder. Because of this, the call order between the two does not
 * matter.
 */
package tv.danmaku.bili.ui.video.section

import android.view.View
import android.view.ViewGroup
import app.player.RenderableSection
import app.player.RecyclerAdapterBase
import tv.danmaku.bili.R

class VisibilityDividerDelegate(private val mViewType: Int) : RenderableSection() {

    private class VisibilityDividerViewHolder(
            private val mDivider: View?) : RecyclerAdapterBase.ViewHolderBase(mDivider) {

        override fun bindData(data: Any?) {
            // no-op
        }

        fun setVisible(visible: Boolean) {
            // GONE, not INVISIBLE, so a hidden divider takes no space.
            mDivider?.let { it.visibility = if (visible) View.VISIBLE else View.GONE }
        }

        companion object VisibilityDividerViewHolderFactory {
            fun create(parent: ViewGroup): VisibilityDividerViewHolder {
                val context = parent.context
                val dpSize = context.resources.displayMetrics.density
                val dpWidth = 10f * dpSize
                val divider = View(context)
                divider.setBackgroundResource(R.color.daynight_color_divider_line_for_white)
                // The height is dpWidth / 20, which is 0.5dp and truncates to 1px at density 3. No
                // margin is set.
                val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (dpWidth / 20f).toInt())
                divider.layoutParams = params

                return VisibilityDividerViewHolder(divider)
            }
        }
    }

    private var visible = true

    /**
     * Only the most recent holder is kept, so holders created earlier stop receiving visibility
     * changes.
     */
    private var holder: VisibilityDividerViewHolder? = null

    override fun getItem2(position: Int): Any? {
        return null
    }

    override fun getCount5(): Int {
        return 1
    }

    override fun getItemViewType(position: Int): Int {
        return mViewType
    }

    override fun createViewHolder(parent: ViewGroup, type: Int): RecyclerAdapterBase.ViewHolderBase? {
        return if (type == mViewType) {
            val viewHolder = VisibilityDividerViewHolder.create(parent)
            holder = viewHolder
            // The stored flag is applied, so a holder created after setDividerVisible(false)
            // starts out hidden.
            holder?.setVisible(visible)
            viewHolder
        } else {
            null
        }
    }

    //region Public APIs
    fun setDividerVisible(visible: Boolean) {
        holder?.setVisible(visible)
        // The flag is stored even when no holder exists yet, and it is used when one is created.
        this.visible = visible
    }
    //endregion
}
