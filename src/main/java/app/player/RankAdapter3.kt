/*
 * RecyclerView adapter for battle-season rank entries, kept in its own internal list that setData
 * replaces before refreshing every row. The viewType given to the constructor, not the one
 * RecyclerView passes in, decides the item count, and TYPE_H caps it at three. Each row shows the
 * rank and season names, the end date, an optional star count and an optional rank icon. A tap on
 * a row hands that row's RankInfo to onItemClick.
 */
package app.player

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBattleHistoryRank
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView

class RankAdapter3(
    private val viewType: Int,
    val onItemClick: (NorraRiaBattleHistoryRank.RankInfo) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds a copy, so later changes to the list passed to setData do not show until setData is
     * called again.
     */
    private val rankInfos: MutableList<NorraRiaBattleHistoryRank.RankInfo> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because inflateViewHolder only ever creates RankViewHolder.
        bindViewHolder(holder as RankViewHolder, position)
    }


    fun setData(rankInfos: List<NorraRiaBattleHistoryRank.RankInfo>) {
        this.rankInfos.clear()
        this.rankInfos.addAll(rankInfos)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // For example, with 5 entries TYPE_H shows 3 and any other viewType shows all 5; with 2
        // entries both show 2.
        return if (viewType == TYPE_H) {
            //最多只取三个排名
            Math.min(rankInfos.size, 3)
        } else rankInfos.size
    }

    fun inflateViewHolder(parent: ViewGroup, viewType: Int): RankViewHolder {
        return RankViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(ResourceIds2.Layouts.bili_live_item_anchor_battle_last_season_rank, parent, false)
        )
    }

    fun bindViewHolder(viewHolder: RankViewHolder, position: Int) {

        val rankInfo = rankInfos[viewHolder.adapterPosition]

        //绑定文字
        viewHolder.rankName.text = rankInfo.rankName
        viewHolder.seasonName.text = rankInfo.seasonName

        //赛季日期
        viewHolder.endDate.text = rankInfo.seasonEndDate

        // 获取星星数
        if (rankInfo.starNum <= 0) {
            // A starNum of 0 or less hides the count. A value of 4 is shown through the
            // live_history_rank_num format with "4".
            viewHolder.rankNum.visibility = View.GONE
        } else {
            viewHolder.rankNum.visibility = View.VISIBLE
            viewHolder.rankNum.text = viewHolder.rankNum.context.getString(
                ResourceIds2.StringIds.live_history_rank_num,
                rankInfo.starNum.toString()
            )
        }

        //绑定icon
        ImageLoader.getInstance().loadImage(rankInfo.iconPicUrl, viewHolder.icon)

        //绑定排名图标
        if (TextUtils.isEmpty(rankInfo.secondRankIcon)) {
            // Visibility is set in both branches because recycled views may still carry the
            // previous row's state.
            viewHolder.rankIcon.visibility = View.GONE
        } else {
            viewHolder.rankIcon.visibility = View.VISIBLE
            ImageLoader.getInstance().loadImage(rankInfo.secondRankIcon, viewHolder.rankIcon)
        }


        // The listener is replaced on every bind so the click reports the RankInfo of the row
        // currently bound.
        viewHolder.itemView.setOnClickListener({
            onItemClick(rankInfo)
        })
    }


    /**
     * Looks up the six child views once per inflated row so that binding does no view searches.
     */
    class RankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: StaticImageView = itemView.findViewById(ResourceIds2.Ids.icon)
        val seasonName: TextView = itemView.findViewById(ResourceIds2.Ids.season_name)
        val rankName: TextView = itemView.findViewById(ResourceIds2.Ids.rank_name)
        val endDate: TextView = itemView.findViewById(ResourceIds2.Ids.end_date)
        val rankIcon: StaticImageView = itemView.findViewById(ResourceIds2.Ids.rank_icon)
        val rankNum: TextView = itemView.findViewById(ResourceIds2.Ids.rank_num)
    }

    companion object {
        const val TYPE_H = 0
    }
}
