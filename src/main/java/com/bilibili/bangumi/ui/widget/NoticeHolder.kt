/*
 * Row view holder that rotates notice items through a ViewSwitcher every five seconds. create
 * inflates the layout, wires the close button to the navigator's item click, sets the slide
 * animations and links pause and resume to the row's window attach state. setAdapter then supplies
 * the items and shows the first. Each timer tick runs on the main thread, advances a shared index,
 * binds the next item into the switcher's hidden view and switches to it.
 */
package com.bilibili.bangumi.ui.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ViewSwitcher

import app.player.CallbackViewHolder
import app.player.ItemAdapter2
import app.player.ResourceIds

import com.bilibili.bangumi.common.rxutils.subscribeLogged

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

open class NoticeHolder<T> private constructor(view: View, adapterItem: ItemAdapter2) :
        CallbackViewHolder(view, adapterItem), Releasable {
    private lateinit var switcher: ViewSwitcher
    private var adapter: NoticeAdapter<T>? = null
    /**
     * Reset only in setAdapter; each tick takes it modulo the current item count.
     */
    private var currentIndex = 0
    private var subscription: Subscription? = null
    private lateinit var close :View
    override fun pause() {
        // Stops the timer when the row leaves the window.
        subscription?.unsubscribe()
    }

    override fun resume() {
        startAutoSwitch()
    }

    private fun startAutoSwitch() {
        // Cancels any earlier timer so repeated resumes never leave two running.
        subscription?.unsubscribe()
        // With one item or none there is nothing to rotate, so no timer starts.
        adapter?.takeIf {
            it.getSize() > 1
        }?.let {
            subscription = Observable.interval(5, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeLogged({
                        // The size is checked again on each tick because the adapter's items can
                        // be replaced after the timer starts.
                        adapter?.takeIf {
                            it.getSize() > 0
                        }?.let {
                            currentIndex += 1
                            if (it.getSize() > 0) {
                                // With 3 items and currentIndex going 1, 2, 3, 4, the shown item
                                // goes 1, 2, 0, 1.
                                val index = currentIndex % it.getSize()
                                // The hidden view is filled before showNext so the incoming
                                // animation already shows the new item.
                                val nextView = switcher.getNextView()
                                it.bindView(nextView, it.getItem(index))
                                switcher.showNext()
                            }
                        }
                    })
        }
    }

    fun setAdapter(adapter: NoticeAdapter<T>) {
        // An adapter equal to the current one, meaning the same class and items, is ignored and
        // the rotation position is kept.
        if (this.adapter == null || this.adapter != adapter) {
            this.adapter = adapter
            currentIndex = 0
            // setFactory adds fresh views made by makeView, so the old ones are cleared first.
            switcher.removeAllViews()
            switcher.setFactory(object : ViewSwitcher.ViewFactory {
                override fun makeView(): View {
                    // Reads the adapter field at call time; setAdapter has already assigned it
                    // above.
                    return this@NoticeHolder.adapter!!.createView(switcher)
                }
            })
            // Binds item 0 into the visible view; an empty adapter passes null here.
            this.adapter?.let {
                it.bindView(
                        switcher.getCurrentView(),
                        it.getItem(0))
            }
        }
    }
    companion object Factory{
        @JvmStatic
        fun <T> create(
                parent: ViewGroup,
                adapterNavigator: NavigatorListener,
                adapterItem: ItemAdapter2
        ): NoticeHolder<T> {
            val view =
                    LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            // switcher and close are lateinit and set right after construction, so setAdapter
            // works only on holders made here.
            val holder = NoticeHolder<T>(view, adapterItem)
            holder.close = view.findViewById(ResourceIds.Id.close)
            holder.switcher =  view.findViewById(ResourceIds.Id.switcher)
            // Clicking close reports this holder's adapter position as an item click.
            holder.close.setOnClickListener(NavigatorClickListener(adapterNavigator, holder))
            holder.switcher.inAnimation = AnimationUtils.loadAnimation(parent.context,
                    ResourceIds.Anim.bangumi_bottom_in
            )
            holder.switcher.outAnimation = AnimationUtils.loadAnimation(parent.context,
                    ResourceIds.Anim.bangumi_top_out
            )
            // The holder is its own Releasable, so attaching the row starts rotation and detaching
            // stops it.
            holder.bindReleasable(holder)
            return holder
        }

        @JvmField
        val layoutId = ResourceIds.LayoutIds.bangumi_item_notice

        private class NavigatorClickListener(
                private val navigator: NavigatorListener,
                private val holder: NoticeHolder<*>
        ) : View.OnClickListener {
            override fun onClick(p0: View?) {
                navigator.onItemClick(holder.adapterPosition)
            }
        }
    }

}
