/*
 * Shows one emoticon package as a grid page inside a FrameLayout. bind() inflates the page layout
 * and looks up the recycler and the loading overlay. loadPackage() or reload() then fetch the
 * package detail through EmoticonManager2 and hand a non-empty result to the subclass's
 * onPackageLoaded(). While a fetch runs the overlay shows a spinner, and an empty or failed result
 * switches it to an error message with a tappable retry link. The two adapters render emotes into
 * the recycler and send taps through handleEmoticonClick(), which blocks emotes without access and
 * forwards the rest to the registered listener.
 */
package com.bilibili.app.comm.emoticon.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.bilibili.app.comm.emoticon.helper.EmoticonImageHelper
import com.bilibili.app.comm.emoticon.model.Emote
import com.bilibili.app.comm.emoticon.model.EmoticonPackage
import com.bilibili.app.comm.emoticon.model.EmoticonPackageDetail
import com.bilibili.app.comm.emoticon.ui.EmoticonCallbacks.OnEmoticonClickListener
import com.bilibili.okretro.ApiCallback
import com.facebook.drawee.view.GenericDraweeView
import com.facebook.drawee.view.SimpleDraweeView
import app.player.ThemeUtils
import app.player.EmoticonManager2
import common.R
import app.player.SpannableUtils
import app.player.ToastUtils

/**
 * Subclasses choose an adapter and fill it in onPackageLoaded(). bind() must run before any
 * loading or overlay method, because those touch the lateinit views.
 */
abstract class EmoticonPackageView(context: Context) : FrameLayout(context) {

    companion object

    protected lateinit var mRecycler: RecyclerView
    /**
     * Package passed to bind(). reload() fetches by its id and may update its access flag.
     */
    protected lateinit var mEmoticonPkg: EmoticonPackage
    /**
     * Business type passed along with every fetch to EmoticonManager2.
     */
    protected lateinit var mBizType: String
    /**
     * Overlay holding the spinner, the error icon and mLoadingText. It is shown during fetches and
     * on errors, and hidden on success.
     */
    private lateinit var mLoadingView: View
    private lateinit var mIvLoadingError: View
    private lateinit var mIvLoading: View
    private lateinit var mLoadingText: TextView
    /**
     * Receives taps on emotes the user may use. While it is null, those taps are dropped.
     */
    protected var mOnEmoticonClickListener: OnEmoticonClickListener? = null
    /**
     * Always 1 or 2, because setEmoticonSize() clamps it.
     */
    protected var mSize = 1

    /**
     * Any value other than 1 or 2 falls back to 1, so a package size of 0 or 3 gives an mSize of
     * 1.
     */
    fun setEmoticonSize(size: Int) {
        when (size) {
            1 -> this.mSize = 1
            2 -> this.mSize = 2
            else -> this.mSize = 1
        }

    }

    /**
     * Inflates the page directly into this view (attachToRoot is true) and caches the child views
     * that the loading methods use.
     */
    open fun bind(context: Context, emoticonPackage: EmoticonPackage, bizType: String) {
        LayoutInflater.from(context).inflate(R.layout.emoticon_list_item_vip_emoticon_page, this, true)
        mRecycler = findViewById(R.id.recycler_view)
        mLoadingView = findViewById(R.id.emoticon_loading)
        mIvLoadingError = findViewById(R.id.loading_error)
        mIvLoading = findViewById(R.id.loading)
        mLoadingText = findViewById(R.id.loading_text)
        this.mEmoticonPkg = emoticonPackage
        // The package's own size picks the grid size, clamped by setEmoticonSize().
        setEmoticonSize(emoticonPackage.size)
        this.mBizType = bizType
    }

    fun setOnEmoticonClickListener(listener: OnEmoticonClickListener?) {
        this.mOnEmoticonClickListener = listener
    }

    /**
     * Called only with a detail whose emotes list is non-null and non-empty, after the overlay has
     * been hidden.
     */
    protected abstract fun onPackageLoaded(emoticonPackage: EmoticonPackageDetail)

    /**
     * Hook with no default behaviour, which subclasses may override to react when the page is
     * hidden.
     */
    open fun onHide() {

    }

    /**
     * Fetches by the given id. A retry from the error view goes through reload(), which fetches
     * mEmoticonPkg.id instead.
     */
    fun loadPackage(id: String) {
        // The overlay goes up before the request starts, and either callback later replaces or
        // hides it.
        showLoading()
        val manger = EmoticonManager2.getInstance(context)
        manger.fetchPackageDetail(mBizType, id, object : ApiCallback<EmoticonPackageDetail>() {
            override fun onSuccess(detail: EmoticonPackageDetail?) {
                hideLoading()
                // A null detail or an empty emotes list counts as a failure, the same as onError.
                if (detail == null || detail.emotes == null || detail.emotes.isEmpty()) {
                    showErrorLoadingView()
                } else {
                    onPackageLoaded(detail)
                }
            }

            override fun onError(t: Throwable) {
                showErrorLoadingView()
            }

            // Reports the request as cancelled when no activity hosts this view or that activity
            // is finishing. Otherwise the base callback decides.
            override fun isCancel(): Boolean {
                val activity = ThemeUtils.findActivity(context)
                return if (activity == null || activity.isFinishing) {
                    true
                } else super.isCancel()
            }
        })
    }


    protected fun reload() {
        showLoading()
        val manger = EmoticonManager2.getInstance(context)
        // Unlike loadPackage(), this uses fetchAndCachePackage and always the bound package's id.
        manger.fetchAndCachePackage(mBizType, mEmoticonPkg.id, object : ApiCallback<EmoticonPackageDetail>() {
            override fun onSuccess(detail: EmoticonPackageDetail?) {
                hideLoading()
                if (detail == null || detail.emotes == null || detail.emotes.isEmpty()) {
                    showErrorLoadingView()
                } else {
                    // Copies the fresh access state onto the bound package before
                    // onPackageLoaded() runs, so the subclass sees it. This is skipped when the
                    // package has no flags object.
                    if (mEmoticonPkg.flags != null) {
                        mEmoticonPkg.flags.noAccess = detail.hasNoAccess()
                    }
                    onPackageLoaded(detail)
                }
            }

            override fun onError(t: Throwable?) {
                showErrorLoadingView()
            }

            override fun isCancel(): Boolean {
                val activity = ThemeUtils.findActivity(context)
                return if (activity == null || activity.isFinishing) {
                    true
                } else super.isCancel()
            }
        })
    }

    private fun handleEmoticonClick(emote: Emote) {
        // Emotes without access never reach the listener. Only type 5 ones explain why with a
        // toast; the others are ignored silently.
        if (emote.hasNoAccess()) {
            if (emote.type == 5) {
                ToastUtils.show(context, R.string.emoticon_activity_emoticon_tips, 0)
            }
        } else mOnEmoticonClickListener?.onEmoticonClick(emote)
    }

    protected fun showLoading() {
        // Restores the plain loading text, since showErrorLoadingView() replaces it with a spanned
        // message. The error icon is made INVISIBLE rather than GONE, so it keeps its space.
        mLoadingText.setText(R.string.emoticon_loading)
        mIvLoading.visibility = View.VISIBLE
        mIvLoadingError.visibility = View.INVISIBLE
        mLoadingView.visibility = View.VISIBLE
    }

    protected fun hideLoading() {
        // GONE takes the whole overlay, spinner and error icon alike, out of layout.
        mLoadingView.visibility = View.GONE
    }

    /**
     * With no retry given, tapping the link calls reload().
     */
    protected fun showErrorLoadingView(retry: (()->Unit)? = null) {
        // Swaps the spinner for the error icon and re-shows the overlay, even if hideLoading() has
        // just hidden it.
        mIvLoading.visibility = View.INVISIBLE
        mIvLoadingError.visibility = View.VISIBLE
        mLoadingView.visibility = View.VISIBLE
        val ctx = context
        val spBuilder = SpannableStringBuilder(ctx.getString(R.string.emoticon_emoticon_loading_error))
        // The retry label is attached with a ClickableSpan. SPAN_EXCLUSIVE_EXCLUSIVE keeps the
        // span from growing over text inserted at its edges.
        SpannableUtils.appendSpanned(ctx.getString(R.string.emoticon_emoticon_loading_error_retry),
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        if (retry == null) {
                            reload()
                        } else {
                            retry()
                        }
                    }

                    // Drops the default link underline and background, and colours the label with
                    // the theme's secondary colour.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                        ds.bgColor = 0
                        ds.color = ThemeUtils.getColor(ctx, R.color.theme_color_secondary)
                    }
                }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, spBuilder)
        // Without LinkMovementMethod, the TextView would not pass taps on to the ClickableSpan.
        mLoadingText.movementMethod = LinkMovementMethod.getInstance()
        mLoadingText.text = spBuilder
    }

    /**
     * Common base, so subclasses can hold either adapter and refill it through updateEmotes().
     * Being inner lets the items reach handleEmoticonClick().
     */
    protected abstract inner class EmoticonAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
        abstract fun updateEmotes(emotes: List<Emote>)
    }

    protected inner class FreeEmoticonAdapter : EmoticonAdapter<FreeEmoticonAdapter.FreeEmoticonViewHolder>(), View.OnClickListener {
        /**
         * The adapter's own copy of the emotes, which updateEmotes() replaces as a whole.
         */
        private val emotes = ArrayList<Emote>()

        override fun getItemCount(): Int {
            return this.emotes.size
        }

        /**
         * Copies the given list, so later changes to the caller's list do not reach the adapter.
         * It then rebinds every item.
         */
        override fun updateEmotes(emotes: List<Emote>) {
            this.emotes.clear()
            this.emotes.addAll(emotes)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): FreeEmoticonViewHolder {
            val itemView = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.emoticon_list_item_free_emoticon, viewGroup, false)
            return FreeEmoticonViewHolder(itemView)
        }

        override fun onBindViewHolder(viewHolder: FreeEmoticonViewHolder, i: Int) {
            // An out-of-range position binds nothing and leaves the holder as it was.
            if (i < 0 || i >= this.emotes.size) {
                return
            }
            val emote = this.emotes[i]
            // type 5 marks an activity emoticon, type 6 a limited-time one
            if (emote.type == 5) {
                viewHolder.tagView.visibility = View.VISIBLE
                viewHolder.tagView.setText(R.string.emoticon_activity_tag)
                viewHolder.tagView.setBackgroundResource(R.drawable.shape_roundrect_pink)
            } else if (emote.type == 6) {
                viewHolder.tagView.visibility = View.VISIBLE
                viewHolder.tagView.setText(R.string.emoticon_limited_tag)
                viewHolder.tagView.setBackgroundResource(R.drawable.emoticon_shape_roundrect_emoticon_limited_time_background)
            } else {
                // Recycled holders may still show an earlier tag, so this branch has to hide it.
                viewHolder.tagView.visibility = View.GONE
            }
            // Emotes without access are drawn at half opacity. Alpha is set back to 1 otherwise,
            // because holders are recycled.
            if (emote.hasNoAccess()) {
                viewHolder.iconView.alpha = 0.5f
            } else {
                viewHolder.iconView.alpha = 1f
            }
            EmoticonImageHelper.loadThumb(emote.url, viewHolder.iconView as GenericDraweeView, emote.size)
            // The emote rides on the item's tag, so the adapter can act as one shared click
            // listener and recover the emote in onClick().
            viewHolder.itemView.tag = emote
            viewHolder.itemView.setOnClickListener(this)

        }

        override fun onClick(v: View) {
            // Relies on onBindViewHolder() having set the tag. A view without an Emote tag would
            // throw here.
            val emoticonFree = v.tag as Emote
            handleEmoticonClick(emoticonFree)
        }

        inner class FreeEmoticonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tagView:TextView= itemView.findViewById(R.id.emoticon_tag)
            val iconView:SimpleDraweeView = itemView.findViewById(R.id.emoticon_icon)

        }
    }

    /**
     * Binds items the same way as FreeEmoticonAdapter, but uses a different item layout and also
     * shows the emote's alias.
     */
    protected inner class VipEmoticonAdapter : EmoticonAdapter<VipEmoticonAdapter.VipEmoticonViewHolder>(),
            View.OnClickListener {
        private val emotes = ArrayList<Emote>()

        override fun getItemCount() = emotes.size

        override fun updateEmotes(emotes: List<Emote>) {
            this.emotes.clear()
            this.emotes.addAll(emotes)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): VipEmoticonViewHolder {
            val itemView = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.emoticon_list_item_vip_emoticon, viewGroup, false)
            return VipEmoticonViewHolder(itemView)
        }

        override fun onBindViewHolder(viewHolder: VipEmoticonViewHolder, i: Int) {
            if (i < 0 || i >= this.emotes.size) {
                return
            }
            val emote = this.emotes[i]
            if (emote.type == 5) {
                viewHolder.tagView.visibility = View.VISIBLE
                viewHolder.tagView.setText(R.string.emoticon_activity_tag)
                viewHolder.tagView.setBackgroundResource(R.drawable.shape_roundrect_pink)
            } else if (emote.type == 6) {
                viewHolder.tagView.visibility = View.VISIBLE
                viewHolder.tagView.setText(R.string.emoticon_limited_tag)
                viewHolder.tagView.setBackgroundResource(R.drawable.emoticon_shape_roundrect_emoticon_limited_time_background)
            } else {
                viewHolder.tagView.visibility = View.GONE
            }
            if (emote.hasNoAccess()) {
                viewHolder.iconView.alpha = 0.5f
            } else {
                viewHolder.iconView.alpha = 1f
            }
            EmoticonImageHelper.loadThumb(emote.url, viewHolder.iconView as GenericDraweeView, emote.size)
            viewHolder.itemView.tag = emote
            viewHolder.itemView.setOnClickListener(this)
            // Set on every bind, so a recycled holder never keeps an earlier alias.
            viewHolder.aliasView.text = emote.alias
        }

        override fun onClick(v: View) {
            val emoticon = v.tag as Emote
            handleEmoticonClick(emoticon)
        }

        inner class VipEmoticonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tagView:TextView = itemView.findViewById(R.id.emoticon_tag)
            val iconView:SimpleDraweeView = itemView.findViewById(R.id.emoticon_icon)
            val aliasView :TextView= itemView.findViewById(R.id.emoticon_text)
        }
    }

}
