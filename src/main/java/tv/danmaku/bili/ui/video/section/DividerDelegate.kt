/*
 * Supplies one divider row as a section of a recycler list. It always reports one item with no
 * data and the view type passed to the constructor, and builds a holder only for that type. The
 * holder's view is a plain View whose size comes from screen density, and binding does nothing.
 */
package tv.danmaku.bili.ui.video.section

import android.view.View
import android.view.ViewGroup
import app.player.RenderableSection
import app.player.RecyclerAdapterBase
import tv.danmaku.bili.R

class DividerDelegate(private val mViewType: Int) : RenderableSection() {

    private class DividerViewHolder(itemView: View) : RecyclerAdapterBase.ViewHolderBase(itemView) {
        override fun bindData(data: Any?) {}

        companion object DividerViewHolderFactory {
            fun create(parent: ViewGroup): DividerViewHolder {
                val context = parent.context
                val resources = context.resources
                val dpSize = resources.displayMetrics.density
                // dpWidth is 10dp in pixels. The height is dpWidth / 20 (0.5dp) and the top margin
                // is 0.7 * dpWidth (7dp). At density 3 that is 30px, so the height is 1px and the
                // top margin is 21px.
                val dpWidth = 10f * dpSize
                val divider = View(context)
                divider.setBackgroundResource(R.color.daynight_color_divider_line_for_white)
                val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (dpWidth / 20f).toInt())
                params.topMargin = (dpWidth * 0.7f).toInt()
                divider.layoutParams = params
                return DividerViewHolder(divider)
            }
        }
    }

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
        // Any type other than the one given to the constructor yields null.
        return if (type == mViewType) DividerViewHolder.create(parent) else null
    }
}
