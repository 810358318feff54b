/*
 * Common base type that lets EpisodeAdapter return either holder kind.
 */
package com.bilibili.bangumi.ui.page.search

import android.support.v7.widget.RecyclerView
import android.view.View

internal abstract class EpisodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
