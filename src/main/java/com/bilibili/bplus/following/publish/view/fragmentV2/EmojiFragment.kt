/*
 * Builds an emoticon panel inside a fragment and can add a sticker tab tagged "mine". That tab's
 * icon shows a dot until the tab is first selected, and the seen flag is kept in a preference
 * store. Listeners must be set before the view is created, because onCreateView hands them to the
 * panel at that point. Later setter calls only update the fields. onCreate must run first, since
 * tab selection and icon updates read mHelper. Every tab selection after the first one sends a
 * stat event.
 */
package com.bilibili.bplus.following.publish.view.fragmentV2

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import common.AppResources
import app.player.StatEvent
import app.player.StatTracker
import com.bilibili.app.comm.emoticon.ui.EmoticonCallbacks
import com.bilibili.base.PreferenceStore
import com.bilibili.bplus.baseplus.sticker.StickerPanelAdapter
import com.bilibili.bplus.following.publish.view.StickerGridView
import com.bilibili.lib.ui.BaseFragment

class EmojiFragment : BaseFragment(), TitleProvider {

    override val title: String?
        get() = getString(AppResources.StringRes.emoji_fragment_title)

    /**
     * Read from the "needSticker" argument in onCreateView; stays false when the fragment has no
     * arguments.
     */
    private var needSticker: Boolean = false
    /**
     * Assigned in onCreate; reading it earlier throws, because the property is lateinit.
     */
    protected lateinit var mHelper: PreferenceStore
    private var stickerPanel: StickerGridView? = null
    private var collectIcon: ImageView? = null

    /**
     * Preference key that is set to true once the sticker tab has been selected; absent means the
     * dot icon is shown.
     */
    val collectFirstShowKey = "my_collect_first_show"
    private var emoticonManager: EmoticonCallbacks? = null
    private var emoticonListener: EmoticonCallbacks.OnEmoticonClickListener? = null
    private var stickerListener: StickerPanelAdapter.PanelListener? = null
    /**
     * Turns false on the first tab selection and never becomes true again for this instance.
     */
    private var tipEnabled = true

    fun setEmoticonListener(listener: EmoticonCallbacks.OnEmoticonClickListener?) {
        this.emoticonListener = listener
    }

    fun setStickerListener(listener: StickerPanelAdapter.PanelListener?) {
        this.stickerListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mHelper = PreferenceStore(context, BasePublishFragment.preferenceName())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With no container, no panel is built, and the emoticon and sticker fields stay null.
        return if (container == null) {
            null
        } else {
            val view = inflater.inflate(AppResources.LayoutRes.fragment_following_emoji, container, false)
            val b = arguments
            if (b != null) {
                this.needSticker = b.getBoolean("needSticker")
            }
            // The sticker tab added below and the tab listener both attach to this manager before
            // it is bound to the view.
            this.emoticonManager = EmoticonCallbacks.forContext(container.context).enableTabs(true).scene("dynamic")
            if (needSticker) {
                this.stickerPanel = StickerGridView(container.context)
                val sticker = this@EmojiFragment.stickerPanel
                sticker?.setStickerClickListener(stickerListener)
                val tabView = LayoutInflater.from(container.context).inflate(AppResources.LayoutRes.layout_following_emoticon_tab, null, false)
                tabView.findViewById<ImageView>(AppResources.ViewIds.icon_simple).apply {
                    visibility = View.VISIBLE
                    this@EmojiFragment.collectIcon = this
                }
                // Sets the dot or plain icon before the tab is added, so the first render reflects
                // the stored flag.
                updateCollectIcon()
                // The `!!` holds because stickerPanel was assigned just above.
                this@EmojiFragment.emoticonManager?.addTab(tabView, this@EmojiFragment.stickerPanel!!, "mine")
            }

            // Only a listener set before this point is passed on; a null listener is not
            // forwarded.
            if (emoticonListener != null) {
                this.emoticonManager?.setEmoticonClickListener(emoticonListener!!)
            }
            this.emoticonManager?.setTabListener(object : EmoticonCallbacks.EmoticonTabListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Compares against the same "mine" string passed to addTab, and only counts
                    // when the sticker tab exists.
                    if ("mine" == tab.tag && needSticker) {
                        // Persisting the flag swaps the dot for the plain icon, both now and in
                        // later views.
                        mHelper.putBoolean(collectFirstShowKey, true)
                        updateCollectIcon()
                    }
                    // The first selection is not reported
                    if (tipEnabled) {
                        tipEnabled = false
                    } else {
                        StatTracker.report(StatEvent.Builder("dt_emoji_package_click").pageTab("dt").msg(tab.tag?.toString()).build())
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {

                }

                override fun onTabReselected(tab: TabLayout.Tab) {

                }

            })
            this.emoticonManager?.bindTo(view as ViewGroup)
            view
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Does nothing when collectIcon is null, which is the case when no sticker tab was built.
     */
    private fun updateCollectIcon() {
        if (mHelper.getBoolean(collectFirstShowKey, false)) {
            collectIcon?.setImageResource(AppResources.DrawableRes.ic_sticker_collect)
        } else {
            collectIcon?.setImageResource(AppResources.DrawableRes.ic_sticker_collect_dot)
        }
    }

    /**
     * Does nothing unless the sticker panel was created in onCreateView.
     */
    fun resetStickers() {
        this.stickerPanel?.clearStickers()
    }

    companion object Factory {
        /**
         * Returns an instance with no arguments, so needSticker stays false unless the caller sets
         * arguments.
         */
        fun create(): EmojiFragment {
            return EmojiFragment()
        }
    }
}
