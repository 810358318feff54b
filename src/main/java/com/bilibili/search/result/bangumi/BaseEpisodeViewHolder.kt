package com.bilibili.search.result.bangumi

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Base ViewHolder for episode item.
 */
abstract class BaseEpisodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
