package com.bilibili.bangumi.ui.page.follow

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.BangumiRouter
import app.player.PageKeys
import app.player.ResourceIds2
import app.player.ToastHelper
import com.bilibili.bangumi.data.page.follow.entity.SeriesItem
import com.bilibili.bangumi.data.support.follow.BangumiFollowStatus
import com.bilibili.bangumi.logic.page.follow.BangumiFollowModel
import com.bilibili.bangumi.ui.page.follow.adapter.SeriesViewHolder

/**
 * The series tip's dialog: the seasons of the followed works' series (BangumiFollowModel), each
 * opening its season or followed/unfollowed from its row. Its close button hides the tip.
 */
class SeriesTipDialog : DialogFragment(), SeriesItemListener {
    private var closeListener: View.OnClickListener? = null
    private var series: List<SeriesItem> = emptyList()
    private var recycler: RecyclerView? = null
    private var model: BangumiFollowModel? = null

    fun setOnCloseClickListener(listener: View.OnClickListener) {
        closeListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(ResourceIds2.LayoutIds.bangumi_dialog_follow_tip, container, false)
        view.findViewById<TextView>(ResourceIds2.Id.title).setText(ResourceIds2.Strings.bangumi_fav_have_series_bangumi)
        view.findViewById<View>(ResourceIds2.Id.confirm).visibility = View.GONE
        view.findViewById<View>(ResourceIds2.Id.close).setOnClickListener {
            closeListener?.onClick(it)
            dismiss()
        }
        recycler = view.findViewById<RecyclerView>(ResourceIds2.Id.recycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = object : RecyclerView.Adapter<SeriesViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                        SeriesViewHolder.create(parent, 0, this@SeriesTipDialog)

                override fun onBindViewHolder(holder: SeriesViewHolder, position: Int) = holder.bind(series[position])

                override fun getItemCount() = series.size
            }
        }
        val model = ViewModelProviders.of(this).get(BangumiFollowModel::class.java)
        this.model = model
        model.seriesLiveData.observe(this, Observer<List<SeriesItem>> {
            series = it ?: emptyList()
            recycler?.adapter?.notifyDataSetChanged()
        })
        model.statusLiveData.observe(this, Observer<Pair<Int, BangumiFollowStatus?>> { onStatus(it) })
        model.loadSeries(1)
        return view
    }

    /** 8: the toggle went through (its status names the season); 9 and 11: it failed. */
    private fun onStatus(result: Pair<Int, BangumiFollowStatus?>?) {
        val status = result?.second
        if (result?.first == 8 && status != null) {
            series.filter { it.seasonId == status.seasonId }.forEach { it.follow = status.isFollowed }
            recycler?.adapter?.notifyDataSetChanged()
            status.toast?.let { ToastHelper.showShort(context, it) }
        } else if (result != null) {
            ToastHelper.showShort(context, ResourceIds2.Strings.no_radio_wave)
        }
    }

    override fun onSeriesItemClick(item: SeriesItem?) {
        item ?: return
        val source = if (arguments?.getInt("type") == 1) PageKeys.myBangumi else PageKeys.myFavoriteCinema
        startActivity(BangumiRouter.buildDetailIntent(context, item.seasonId.toString(), 7, 0, source, 0, null))
    }

    override fun onSeriesItemFollow(item: SeriesItem?, position: Int) {
        item?.let { model?.changeFollowStatus(false, it.seasonId) }
    }

    override fun onSeriesItemUnfollow(item: SeriesItem?, position: Int) {
        item?.let { model?.changeFollowStatus(true, it.seasonId) }
    }

    companion object {
        @JvmStatic
        fun newInstance(type: Int): SeriesTipDialog {
            val dialog = SeriesTipDialog()
            val args = Bundle()
            args.putInt("type", type)
            dialog.arguments = args
            return dialog
        }
    }
}
