/*
 * Base for an emoticon panel that collects its business type, context, click and tab listeners and
 * custom pages, then builds its view into a host container. Callers set the context before
 * attachTo(). attachTo() adds the view from createView() to the container, then calls
 * onViewCreated() with the container itself rather than the created view. detach() empties the
 * container again.
 */
package com.bilibili.app.comm.emoticon.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.bilibili.app.comm.emoticon.ui.EmoticonCallbacks.CustomEmoticonPage
import com.bilibili.app.comm.emoticon.ui.EmoticonCallbacks.EmoticonTabListener
import com.bilibili.app.comm.emoticon.ui.EmoticonCallbacks.OnEmoticonClickListener

abstract class EmoticonPanel(val mBizType: String) {

    protected lateinit var mContainer: ViewGroup
    private lateinit var mContext: Context
    private var clickListener: OnEmoticonClickListener? = null
    private var tabListener: EmoticonTabListener? = null
    private var customPageList: List<CustomEmoticonPage>? = null

    /**
     * Throws if read before setContext(), since mContext is lateinit.
     */
    protected val context get() = mContext

    protected val emoticonClickListener get() = clickListener

    protected val pageListener get() = tabListener

    protected val customPages get() = customPageList

    open fun setContext(context: Context) {
        this.mContext = context
    }

    fun setEmoticonClickListener(listener: OnEmoticonClickListener?) {
        this.clickListener = listener
    }

    fun setCustomPages(customPage: List<CustomEmoticonPage>) {
        this.customPageList = customPage
    }

    fun setPageListener(listener: EmoticonTabListener?) {
        this.tabListener = listener
    }


    /**
     * Must follow setContext(), because createView() receives the lateinit context.
     */
    fun attachTo(container: ViewGroup) {
        this.mContainer = container
        this.mContainer.addView(createView(context))
        onViewCreated(this.mContainer)
    }

    protected abstract fun createView(context: Context): View

    protected abstract fun onViewCreated(view: View)

    /**
     * Removes every child of the container, not only the view added by attachTo(). It fails if
     * attachTo() never ran.
     */
    fun detach() {
        mContainer.removeAllViews()
    }

}
