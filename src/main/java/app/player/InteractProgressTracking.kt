/*
 * Builds and animates an overlay panel inside a player container. When an account is logged in,
 * the panel shows a horizontal list of the node's stories and up to four "name value" tips from
 * its hidden variables; otherwise it shows a login prompt. attach or attachView inflates the panel
 * once, adds it to the container, and after the first global layout fades it in while scrolling
 * the list toward the current story. detach fades the panel out, removes it and calls the
 * handler's onStart, and the isAttached flag keeps attach and detach calls paired. Clicking a
 * story forwards its ids and start position to the handler's onProgress.
 */
package app.player

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.image.ImageLoader
import tv.danmaku.android.log.BLog
import tv.danmaku.biliplayer.api.model.InteractNode

internal class InteractProgressTracking {

    companion object

    /**
     * Reserves room after every item for a divider line and draws the line over that gap; the
     * first item also gets a left inset.
     */
    class HistoryItemDecoration(private val context: Context) : RecyclerView.ItemDecoration() {

        private val divider = DividerDrawable()
        private val outBounds = Rect()

        /**
         * Every item gets a right offset equal to the divider's intrinsic width, so neighbouring
         * items are separated by exactly the space the divider is drawn in; only adapter position
         * 0 adds the extra left inset.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            outRect.set(0, 0, divider.intrinsicWidth, 0)
            if (position == 0) {
                outRect.left = DensityUtils8.scaleByDensity(context, 16f).toInt()
            }
        }

        /**
         * Without a layout manager there are no decorated bounds to read, so nothing is drawn.
         */
        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            if (parent.layoutManager == null) {
                return
            }
            canvas.save()
            val top: Int
            val bottom: Int
            // When the list clips to its padding, the dividers are clipped the same way so lines
            // never draw into the padding; otherwise they may span the full height.
            if (parent.clipToPadding) {
                top = parent.paddingTop
                bottom = parent.height - parent.paddingBottom
                canvas.clipRect(parent.paddingLeft, top, parent.width - parent.paddingRight, bottom)
            } else {
                top = 0
                bottom = parent.height
            }

            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                // The last adapter item has no following item, so its trailing divider is skipped.
                if (isLastChild(child, parent)) {
                    continue
                }
                parent.layoutManager!!.getDecoratedBoundsWithMargins(child, outBounds)
                // Adding translationX keeps the divider attached to an item that is being animated
                // sideways.
                val right = outBounds.right + Math.round(child.translationX)
                val left = right - divider.intrinsicWidth
                divider.setBounds(left, top, right, bottom)
                divider.draw(canvas)
            }
            canvas.restore()
        }

        /**
         * Compares the child's adapter position with itemCount - 1; with no adapter the answer is
         * false.
         */
        private fun isLastChild(child: View, parent: RecyclerView): Boolean {
            val position = parent.getChildAdapterPosition(child)
            return parent.adapter?.itemCount?.minus(
                1
            )?.let { position >= it } ?: false
        }

        /**
         * Draws a single horizontal line rather than filling its bounds; alpha and colour filter
         * calls have no effect.
         */
        inner class DividerDrawable : Drawable() {
            private val paint = Paint()
            /**
             * Extra length drawn past the right edge of the bounds, so the line reaches into the
             * next item's area.
             */
            private val overhang = DensityUtils8.scaleByDensity(context, 10f)
            init {
                paint.color = context.resources.getColor(AppResources14.Colors.white_alpha80)
                paint.strokeWidth = DensityUtils8.scaleByDensity(context, 1f)
                paint.isAntiAlias = true
            }

            override fun setAlpha(alpha: Int) {

            }

            override fun getOpacity(): Int {
                return PixelFormat.OPAQUE
            }

            override fun getIntrinsicWidth(): Int {
                return DensityUtils8.scaleByDensity(context, 20f).toInt()
            }

            override fun draw(canvas: Canvas?) {
                if (canvas != null && bounds.width() > 0) {
                    // The line sits at a fixed y, half of the scaled 73 value, measured from the
                    // canvas origin rather than from the bounds' top; the vertical bounds set in
                    // onDraw do not move it.
                    val base = DensityUtils8.scaleByDensity(context, 73f) / 2
                    canvas.drawLine(bounds.left.toFloat(), base, bounds.right.toFloat() + overhang, base, paint)
                }
            }

            override fun setColorFilter(colorFilter: ColorFilter?) {

            }
        }
    }

    private lateinit var trackingHandler: PlaybackCallback2
    private lateinit var container: ViewGroup
    private lateinit var view: View
    private lateinit var historiesView: RecyclerView
    private lateinit var notLoginContainer: View
    private lateinit var hiddenVarsContainer: View
    private lateinit var context: Context
    private lateinit var historiesAdapter: HistoriesAdapter
    private var interactNode: InteractNode? = null
    /**
     * Computed once on the first attach; it caps the slide-in scroll and is the distance scrolled
     * on detach.
     */
    private var leadingWidth: Int = 0
    /**
     * Computed in the layout callback and read by the fade-in runnable, which scrolls the list
     * back by this amount.
     */
    private var scrollOffset: Int = 0
    /**
     * The fade-in animator of the logged-in list, cancelled when a detach animation starts.
     */
    private var runningAnimator: Animator? = null
    private var itemSpacing: Int = 0
    /**
     * Width of the first laid-out story item, cached once it is nonzero and used for all offset
     * arithmetic, so every item is treated as this wide.
     */
    private var childWidth: Int = 0
    /**
     * Applied to the panel on each attach if set, so it must be set before attachView to take
     * effect.
     */
    private var layoutParams: ViewGroup.LayoutParams? = null
    /**
     * Set on attach and cleared only when the detach animation ends or is cancelled, so a second
     * attach during the fade-out is rejected with a warning.
     */
    var isAttached: Boolean = false
        private set
    private var showHiddenVars = true
    /**
     * One slot per tip text; slot 0 carries no divider since nothing precedes it.
     */
    private val tipViews = arrayOfNulls<HiddenVarViews>(4)

    inner class HistoriesAdapter : RecyclerView.Adapter<HistoryViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
            val view = LayoutInflater.from(context)
                    .inflate(AppResources14.Layouts.bili_app_layout_interact_history_item, parent, false)
            return HistoryViewHolder(view)
        }

        override fun getItemCount(): Int {
            return interactNode?.mStorys?.size ?: 0
        }

        // Holders are recycled, so the non-current branch restores normal styling only when this
        // holder last showed the current story; styles are swapped only on a change.
        override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
            val story = interactNode?.mStorys?.get(position)
            if (story != null) {
                holder.titleView.text = story.title
                ImageLoader.getInstance().loadImage(story.cover, holder.coverView)
                if (story.current == 1) {
                    holder.isCurrent = true
                    holder.titleView.setTextColor(context.resources.getColor(AppResources14.Colors.white))
                    holder.titleView.background = context.resources.getDrawable(AppResources14.DrawableIds.bg_interact_history_title_current)
                    holder.titleView.setCompoundDrawablesWithIntrinsicBounds(
                        context.resources.getDrawable(AppResources14.DrawableIds.ic_interact_history_current), null, null, null)
                    holder.coverView.background = context.resources.getDrawable(AppResources14.DrawableIds.bg_player_interact_history_item_cover_selected)
                } else {
                    if (holder.isCurrent) {
                        holder.titleView.setTextColor(context.resources.getColor(AppResources14.Colors.black))
                        holder.titleView.background = context.resources.getDrawable(AppResources14.DrawableIds.bg_interact_history_title)
                        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        holder.coverView.background = context.resources.getDrawable(AppResources14.DrawableIds.bg_player_interact_history_item_cover_normal)
                    }
                    holder.isCurrent = false
                }
                holder.itemView.setOnClickListener {
                    // The listener captures this story, so a later bind for another position
                    // replaces it with that position's data.
                    trackingHandler.onProgress(story.id, story.cid, 1, 4, story.startPosition)
                }
            }
        }
    }

    class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(AppResources14.Ids.tv_title)
        val coverView: ImageView = itemView.findViewById(AppResources14.Ids.iv_cover)
        var isCurrent: Boolean = false

    }

    /**
     * Stores the node before attaching so the adapter's first bind and refreshHiddenVars read it.
     */
    fun attach(container: ViewGroup, handler: PlaybackCallback2, interactNode: InteractNode) {
        this.interactNode = interactNode
        attachView(container, handler)
    }

    internal class HiddenVarViews(val divider: View?, val text: TextView)

    fun setLayoutParams(layoutParam: ViewGroup.LayoutParams) {
        layoutParams = layoutParam
    }

    /**
     * The flag is read by refreshHiddenVars; here it can only hide the tips at once, and a true
     * value takes effect at the next refresh.
     */
    fun setHiddenVarsVisible(visible: Boolean) {
        showHiddenVars = visible
        if (::hiddenVarsContainer.isInitialized && hiddenVarsContainer.visibility == View.VISIBLE) {
            hiddenVarsContainer.visibility = View.GONE
        }
    }

    fun attachView(container: ViewGroup, handler: PlaybackCallback2) {
        if (isAttached) {
            BLog.w("InteractProgressTrackingView", "already attached!!!")
            return
        }
        isAttached = true
        context = container.context
        this.container = container
        trackingHandler = handler
        // Both sizes are computed once and kept across attach cycles.
        if (leadingWidth == 0) {
            leadingWidth = DensityUtils8.scaleByDensity(container.context, 88f).toInt()
        }
        if (itemSpacing == 0) {
            itemSpacing = DensityUtils8.scaleByDensity(context, 16f).toInt()
        }
        // The panel and its child views are inflated and wired only on the first attach; later
        // attaches re-add the same view.
        if (!::view.isInitialized) {
            view = LayoutInflater.from(container.context)
                .inflate(
                    AppResources14.Layouts.bili_app_layout_interact_progress_tracking,
                    container,
                    false
                )
            view.findViewById<View>(AppResources14.Ids.ll_not_login).also {
                notLoginContainer = it
                it.findViewById<View>(AppResources14.Ids.btn_login)
                    .setOnClickListener {
                        val auth = BiliAccount.get(container.context)
                        // The login button only calls the handler's onStop, and only while no
                        // account is logged in.
                        if (!auth.isLoggedIn) {
                            trackingHandler.onStop()
                        }
                    }
            }
            historiesView = view.findViewById<RecyclerView>(AppResources14.Ids.rv_histories)
            historiesView.addItemDecoration(HistoryItemDecoration(container.context))
            historiesAdapter = HistoriesAdapter()
            historiesView.layoutManager =
                    LinearLayoutManager(container.context, LinearLayoutManager.HORIZONTAL, false)
            historiesView.adapter = historiesAdapter
            this.hiddenVarsContainer = view.findViewById(AppResources14.Ids.ll_hide_tips)
            val tipView1 = view.findViewById<TextView>(AppResources14.Ids.tv_tip_1)
            val divider1 = view.findViewById<View>(AppResources14.Ids.div_1)
            val tipView2 = view.findViewById<TextView>(AppResources14.Ids.tv_tip_2)
            val divider2 = view.findViewById<View>(AppResources14.Ids.div_2)
            val tipView3 = view.findViewById<TextView>(AppResources14.Ids.tv_tip_3)
            val divider3 = view.findViewById<View>(AppResources14.Ids.div_3)
            val tipView4 = view.findViewById<TextView>(AppResources14.Ids.tv_tip_4)
            tipViews[0] = HiddenVarViews(null, tipView1)
            tipViews[1] = HiddenVarViews(divider1, tipView2)
            tipViews[2] = HiddenVarViews(divider2, tipView3)
            tipViews[3] = HiddenVarViews(divider3, tipView4)
        }
        if (layoutParams != null) {
            view.layoutParams = layoutParams
        }
        container.addView(view)
        // The panel itself is passed, so it is the first entry marked for layout.
        requestLayoutUpwards(view as? ViewParent?)
        val loggedIn = BiliAccount.get(container.context).isLoggedIn
        if (loggedIn) {
            historiesView.visibility = View.VISIBLE
            this.hiddenVarsContainer.visibility = View.VISIBLE
            notLoginContainer.visibility = View.GONE
            refreshHiddenVars()
        } else {
            historiesView.visibility = View.GONE
            this.hiddenVarsContainer.visibility = View.GONE
            notLoginContainer.visibility = View.VISIBLE
        }
        // Only the part that matches the current login state is faded and measured.
        val target = if (loggedIn) historiesView else notLoginContainer
        target.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed on its first call, so the fade and scroll setup run once per attach,
                // after sizes are known.
                target.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val animator = ValueAnimator.ofFloat(0f, 1f)
                if (loggedIn) {
                    // Only the list starts from alpha 0; the login prompt fades up from whatever
                    // alpha it has.
                    target.alpha = 0f
                    animator.addUpdateListener {
                        target.alpha = it.animatedValue as Float
                    }
                } else {
                    animator.addUpdateListener {
                        target.alpha = it.animatedValue as Float
                    }
                }
                animator.duration = 200
                animator.interpolator = DecelerateInterpolator()
                // The runnable reads scrollOffset when it runs, so it depends on the calculation
                // below having been done; it scrolls back by that amount, which produces the
                // slide-in.
                HandlerFactory.post(0, Runnable {
                    animator.start()
                    if (loggedIn) {
                        historiesView.smoothScrollBy(-scrollOffset, 0)
                    }
                })
                if (loggedIn) {
                    // If no child is laid out yet the width stays 0 and is measured again on the
                    // next attach.
                    if (childWidth == 0) {
                        val childView = historiesView.getChildAt(0)
                        childWidth = childView?.width ?: 0
                    }
                    if (interactNode?.mStorys != null) {
                        // Position the current story, then leave room for the slide-in scroll
                        val currentIndex =
                            interactNode?.mStorys?.indexOfFirst { item -> item.current == 1 }?.coerceAtLeast(0) ?: 0
                        // Each item is taken to occupy childWidth + itemSpacing, plus one leading
                        // inset. Example: 5 items, childWidth 100, itemSpacing 16, list width 600,
                        // current index 2: maxOffset 480, targetOffset 248, centerOffset 248 - 402
                        // = -154, centerPos -104 clamped to 0.
                        val maxOffset =
                            (historiesAdapter.itemCount - 1) * (childWidth + itemSpacing) + itemSpacing
                        val targetOffset = (childWidth + itemSpacing) * currentIndex + itemSpacing
                        val centerOffset = targetOffset - (historiesView.width * 0.67).toInt()
                        var centerPos = centerOffset + childWidth / 2
                        if (centerPos < 0) {
                            centerPos = 0
                        }
                        // Continuing the example: 480 - 248 - 198 = 34, within 0..leadingWidth, so
                        // the list is placed 34 further left and the runnable's
                        // smoothScrollBy(-34, 0) slides it back. For the last story (index 4) the
                        // result is negative and becomes 0, so there is no slide.
                        scrollOffset = maxOffset - targetOffset - (historiesView.width * 0.33).toInt()
                        if (scrollOffset > leadingWidth) {
                            scrollOffset = leadingWidth
                        } else if (scrollOffset < 0) {
                            scrollOffset = 0
                        }
                        (historiesView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, -centerPos - scrollOffset)
                    }
                    runningAnimator = animator
                }
            }
        })
    }

    /**
     * Before the first attach the node is only stored, since refreshHiddenVars returns until the
     * adapter exists.
     */
    fun setInteractNode(interactNode: InteractNode) {
        this.interactNode = interactNode
        refreshHiddenVars()
    }

    private fun refreshHiddenVars() {
        if (!::historiesAdapter.isInitialized) {
            return
        }
        // Rebinds every story, so a changed current flag restyles the items.
        historiesAdapter.notifyDataSetChanged()
        var list = interactNode?.hiddenvars
        if (list != null && list.isNotEmpty() && showHiddenVars) {
            this.hiddenVarsContainer.visibility = View.VISIBLE
            // At most four tips are shown and entries past index 3 are ignored. Example: with two
            // hidden vars, slots 0 and 1 show their text (slot 1 also its divider) and slots 2 and
            // 3 are hidden.
            for (i in 0..3) {
                if (i > list.size - 1) {
                    tipViews[i]?.divider?.visibility = View.GONE
                    tipViews[i]?.text?.visibility = View.GONE
                } else {
                    tipViews[i]?.text?.visibility = View.VISIBLE
                    tipViews[i]?.divider?.visibility = View.VISIBLE
                    tipViews[i]?.text?.text = String.format("%s %s", list[i].name, list[i].value)
                }
            }
        } else {
            this.hiddenVarsContainer.visibility = View.GONE
        }
    }

    fun detach() {
        if (!isAttached) {
            BLog.w("InteractProgressTrackingView", "do not attached!!!")
            return
        }
        val auth = BiliAccount.get(context)
        val loggedIn = auth.isLoggedIn
        // Login state is read again at detach time to pick which part to fade.
        val target = if (loggedIn) historiesView else notLoginContainer
        val animator: ValueAnimator
        // Both branches drive the target's alpha from 1 down to 0 over 200 ms.
        if (loggedIn) {
            animator = ValueAnimator.ofFloat(0f, 1f)
            animator.addUpdateListener {
                target.alpha = 1f - it.animatedValue as Float
            }
        } else {
            animator = ValueAnimator.ofFloat(1f, 0f)
            animator.addUpdateListener {
                target.alpha = it.animatedValue as Float
            }
        }

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            // Removing the panel, calling the handler's onStart and clearing isAttached happen on
            // end and on cancel alike, so an interrupted fade-out still leaves the panel detached.
            override fun onAnimationEnd(animation: Animator?) {
                container.removeView(view)
                trackingHandler.onStart()
                isAttached = false
            }

            override fun onAnimationCancel(animation: Animator?) {
                container.removeView(view)
                trackingHandler.onStart()
                isAttached = false
            }

            override fun onAnimationStart(animation: Animator?) {
                // Stops a fade-in still in progress so it does not raise the alpha while this
                // animation lowers it.
                if (runningAnimator != null && runningAnimator!!.isRunning) {
                    runningAnimator?.cancel()
                }
            }
        })
        if (loggedIn) {
            // Scrolls the list by leadingWidth, the same amount that caps the slide-in, while it
            // fades.
            historiesView.smoothScrollBy(leadingWidth, 0)
        }
        animator.duration = 200
        animator.interpolator = DecelerateInterpolator()
        animator.start()
    }

    /**
     * Walks from the given parent up to the root, marking each View with forceLayout and calling
     * requestLayout on a non-View parent, so the whole chain is laid out again.
     */
    private fun requestLayoutUpwards(parent: ViewParent?) {
        var viewGroup = parent
        while (viewGroup != null) {
            if (viewGroup is View) {
                viewGroup.forceLayout()
            } else {
                viewGroup.requestLayout()
            }
            viewGroup = viewGroup.parent
        }
    }
}
