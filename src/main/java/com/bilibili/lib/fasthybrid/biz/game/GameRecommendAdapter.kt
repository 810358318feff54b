package com.bilibili.lib.fasthybrid.biz.game

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bilibili.lib.fasthybrid.R
import com.bilibili.lib.fasthybrid.ability.ui.game.GameRecommendManager
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.files.ReturnValue
import com.bilibili.lib.fasthybrid.report.PageReporter
import com.bilibili.lib.fasthybrid.utils.dpToPx
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView

/**
 * Lists recommended games. A click reports the game, opens it, and passes the open result to
 * callback.
 */
class GameRecommendAdapter(private val context: Context, bean: GameRecommendBean, private val hybridContext: HybridContext, private val callback: (ReturnValue<Any?>) -> Unit) :
        RecyclerView.Adapter<GameRecommendAdapter.GameRecommendViewHolder>() {
    /**
     * A null list shows as zero items instead of failing.
     */
    private val data: List<GameRecommendItem> = bean.navigateAppList ?: emptyList()

    inner class GameRecommendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            data[position].run {
                val avatar = itemView.findViewById<ScalableImageView>(R.id.avatar)
                val gameName = itemView.findViewById<TextView>(R.id.game_name)
                val gameCategory = itemView.findViewById<TextView>(R.id.game_category)
                ImageLoader.getInstance().loadImage(logo, avatar)
                gameName.text = name
                val sb = StringBuilder()
                // Labels are joined as "A | B | ", and cutting two characters from the end gives
                // "A | B ". With no labels the category is left blank.
                labelList?.forEach { sb.append(it).append(" | ") }
                if (sb.isNotEmpty()) {
                    gameCategory.text = trimToWidth(gameCategory, sb.toString().substring(0, sb.lastIndex - 1))
                } else {
                    gameCategory.text = ""
                }
            }
        }

        // Drops trailing labels until the text fits into 100dp
        private fun trimToWidth(gameCategory: TextView, text: String): String {
            val screenWidth = 100.dpToPx(context)
            var substring = text
            // Each pass cuts from the space before the last "|", so "A | B " becomes "A". A single
            // label wider than the limit is kept whole.
            if (gameCategory.paint.measureText(text) > screenWidth && text.lastIndexOf("|") != -1) {
                substring = substring.substring(0, substring.lastIndexOf("|") - 1)
                substring = trimToWidth(gameCategory, substring)
            }
            return substring
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameRecommendViewHolder = GameRecommendViewHolder(LayoutInflater.from(context).inflate(R.layout.small_app_recommend_list_item_layout, parent, false))

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: GameRecommendViewHolder, position: Int) {
        holder.bind(position)
        // The position is read at click time, so the click uses the holder's current position, not
        // the bound one.
        holder.itemView.setOnClickListener(GameItemClickListener(holder))
    }

    private inner class GameItemClickListener(private val holder: GameRecommendViewHolder) : View.OnClickListener {
        override fun onClick(v: View) {
            data[holder.adapterPosition].let { gameItem ->
                PageReporter.get(hybridContext.getAppInfo().clientID)
                        ?.reportClick("mall.minigame-window.reco-minigame.0.click",
                                "origin_appid", hybridContext.getAppInfo().appId,
                                "reco_appid", gameItem.appId
                        )
                GameRecommendManager.openGame(hybridContext, gameItem) { callback(it) }
            }
        }
    }
}
