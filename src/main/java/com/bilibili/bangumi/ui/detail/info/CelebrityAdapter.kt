/*
 * Shows a list of celebrities in a RecyclerView, one inflated actor row per entry, with avatar,
 * name and role. A null list counts as empty, so getItemCount returns 0 and nothing binds.
 * Creation and binding go through the public createCelebrityViewHolder and bindCelebrity. Both
 * look the entry up by index with getOrNull, so an out-of-range index gives a null celebrity
 * instead of an exception. The holder then blanks its text fields and passes a null avatar to the
 * image loader.
 */
package com.bilibili.bangumi.ui.detail.info

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import app.player.BangumiHelper
import app.player.R

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason

class CelebrityAdapter(private val celebrities: List<BangumiUniformSeason.Celebrity>?) :
        RecyclerView.Adapter<CelebrityAdapter.CelebrityViewHolder>() {

    override fun onBindViewHolder(holder: CelebrityViewHolder, position: Int) {
        bindCelebrity(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CelebrityViewHolder {
        return createCelebrityViewHolder(parent, viewType)
    }

    fun createCelebrityViewHolder(parent: ViewGroup, viewType: Int): CelebrityViewHolder {
        val celebrity = celebrities?.getOrNull(viewType)
        // The tag set here is replaced in bind, so a bound row's tag is always the celebrity at
        // its bound position.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.bangumi_layout_item_info_actors, parent, false).apply {
            tag = celebrity
        }
        return CelebrityViewHolder(view)
    }

    override fun getItemCount(): Int {
        return celebrities?.size ?: 0
    }

    fun bindCelebrity(holder: CelebrityViewHolder, position: Int) {
        val celebrity = celebrities?.getOrNull(position)
        holder.bind(celebrity)
    }

    class CelebrityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view is found on first use and then cached for the holder's life, so findViewById
         * runs at most once per row.
         */
        private val avatarView: ImageView by lazy {
            itemView.findViewById(R.id.iv_actor_avatar) as ImageView
        }
        private val realNameView: TextView by lazy {
            itemView.findViewById(R.id.tv_real_name) as TextView
        }
        private val actorNameView: TextView by lazy {
            itemView.findViewById(R.id.tv_actor_name) as TextView
        }

        fun bind(celebrity: BangumiUniformSeason.Celebrity?) {
            // The tag is reset on every bind because a recycled row still carries the tag of
            // whatever it showed before.
            itemView.tag = celebrity
            BangumiHelper.loadMediumIcon(itemView.context, avatarView, celebrity?.avatar)
            realNameView.text = celebrity?.name
            actorNameView.text = celebrity?.role
        }
    }
}
