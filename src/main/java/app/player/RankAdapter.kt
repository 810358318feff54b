/*
 * Builds the rows of a game ranking list. The viewType given at construction picks one holder
 * class for every row: 3 uses a layout with an extra index value, and any other value uses the
 * plain rank row. bindItem passes the row position and its game to bindRank. The first three
 * positions show a background drawable in place of a number, and later positions show position + 1
 * as text.
 */
package app.player

import android.support.v4.view.ViewCompat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bilibili.biligame.api.BiligameMainGame
import com.bilibili.biligame.widget.BaseListAdapter
import com.bilibili.biligame.widget.GameListItemHolder

class RankAdapter(private val viewType: Int, fragment: RankListFragment2) : BaseGameListFragment.GameListAdapter<BiligameMainGame>(fragment) {
    private val TOP_COUNT = 3

    override fun createItemViewHolder(group: ViewGroup?, i: Int): BaseListAdapter.ItemViewHolder<BiligameMainGame> {
        @Suppress("UNCHECKED_CAST")
        return createItemHolder(group, i) as BaseListAdapter.ItemViewHolder<BiligameMainGame>
    }

    override fun createItemHolder(group: ViewGroup?, i: Int): GameListItemHolder<BiligameMainGame> {
        val viewHolder: GameListItemHolder<BiligameMainGame>
        // The choice depends only on the constructor's viewType, not on the per-row i, so all rows
        // of one adapter share a holder class.
        when (viewType) {
            3 -> viewHolder = RankBViewHolder(group, this)
            0, 1, 2 -> viewHolder = RankViewHolder(group, this)
            else -> viewHolder = RankViewHolder(group, this)
        }
        return viewHolder
    }

    override fun bindItem(holder: CallbackViewHolder?, i: Int, view: View?) {
        if (holder is RankViewHolder) {
            // The item is looked up with getPositionInGroup(i), but the raw i is what bindRank
            // displays as the rank. Holders that are not RankViewHolder are left unbound here.
            val item = items[getPositionInGroup(i)]
            holder.bindRank(i, item as BiligameMainGame)
        }
    }

    open inner class RankViewHolder : GameListItemHolder<BiligameMainGame> {
        private val indexView: TextView

        constructor(parent: ViewGroup?, itemAdapter: ItemAdapter2) : this(parent, AppResources6.LayoutIds.biligame_game_list_item_rank, itemAdapter)

        constructor(parent: ViewGroup?, layoutRes: Int, adapter: ItemAdapter2) : super(parent, layoutRes, adapter) {
            indexView = itemView.findViewById(AppResources6.IdRes2.tv_game_index)
            indexView.setVisibility(View.VISIBLE)
        }

        /**
         * bind with item and its `position`
         *
         * @param position from 0-N
         * @param t the game to show
         */
        open fun bindRank(position: Int, t: BiligameMainGame) {
            super.bind(t)
            // Position 0 gets the first drawable, 1 the second and 2 the third. Position 3 shows
            // "4" with no background. The text is cleared so a recycled holder keeps no old
            // number.
            if (position < TOP_COUNT) {
                indexView.setText("")
                indexView.setBackgroundResource(if (position == 1) AppResources6.DrawableRes2.biligame_rank_second else if (position == 2) AppResources6.DrawableRes2.biligame_rank_third else AppResources6.DrawableRes2.biligame_rank_first)
            } else {
                indexView.setText((position + 1).toString())
                // The background is removed so a holder recycled from a top-three row does not
                // keep its drawable.
                ViewCompat.setBackground(indexView, null)
            }
        }
    }

    inner class RankBViewHolder : RankViewHolder {
        private val bIndexView: TextView

        constructor(parent: ViewGroup?, itemAdapter: ItemAdapter2) : super(parent, AppResources6.LayoutIds.biligame_game_list_item_rank_b, itemAdapter) {
            bIndexView = itemView.findViewById(AppResources6.IdRes2.tv_b_index)
        }

        override fun bindRank(position: Int, t: BiligameMainGame) {
            // hide the package size while the base row is bound
            val temp = t.androidPkgSize
            t.androidPkgSize = 0
            super.bindRank(position, t)
            // The value is restored after the base bind because the model object itself was
            // changed, and other readers of the item still need the real size.
            t.androidPkgSize = temp
            // The extra column shows bIndexNum formatted by formatCountWan.
            bIndexView.setText(GameStatusUtils.formatCountWan(t.bIndexNum.toLong()))
        }
    }
}
