/*
 * Drives a search box and the suggestion list under it: typing, submitting, picking suggestions,
 * animated showing and hiding of the list, and the soft keyboard. The constructor registers the
 * controller as listener on both views, records the list's height after its first layout and then
 * hides it. Emptying the query expands the list and runs the adapter filter; the filter result
 * decides whether a clear-history footer is attached. Typing any text collapses the list. A submit
 * saves the query as a recent suggestion and passes it to QuerySubmitListener, and release
 * detaches and closes the adapter.
 */
package com.bilibili.pegasus.channel.search

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.SearchManager
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.SearchRecentSuggestions
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.Filter
import android.widget.ListView

import app.player.KeyboardUtils
import common.R
import app.player.ThemeUtils

import com.bilibili.magicasakura.widgets.TintTextView

import tv.danmaku.bili.widget.SearchView
import tv.danmaku.bili.widget.PopupMenuWrapper
import com.bilibili.norraria.videoliveplayer.ui.widget.SearchSuggestionsAdapter

/**
 * One instance serves as scroll, click, filter, key and query listener, so every callback reads
 * the same query, height and adapter state.
 */
class SearchSuggestionController(private val searchView: SearchView, private val suggestionView: ListView, query: String, focusAfterLayout: Boolean, private val querySubmitListener: QuerySubmitListener?) : AbsListView.OnScrollListener, AdapterView.OnItemClickListener, Filter.FilterListener, SearchView.OnKeyPreImeListener, SearchView.OnQueryTextListener {
    private var clearHistoryView: TintTextView? = null
    private val context = searchView.context
    /**
     * Read by clearQueryAndFocus to decide whether clearing focus also empties the query text.
     */
    private var clearQueryOnHide = true
    /**
     * Holds the text last reported to onQueryTextChange; when it is empty, showSuggestionsAnimated
     * may expand, and KEYCODE_SEARCH submits it as is.
     */
    private var currentQuery = ""
    /**
     * Fallback that submitQuery uses when given blank text; if this is empty too, the submit is
     * dropped.
     */
    private var lastQuery: String? = null
    /**
     * Full list height in pixels, taken once from the first layout; until then it is 0, so both
     * animations run from 0 to 0.
     */
    private var listHeight = 0
    private var suggestionAdapter: SearchSuggestionsAdapter? = null

    interface QuerySubmitListener {
        fun onQuerySubmit(query: String)
    }

    init {
        // The box starts unfocusable so the keyboard stays down until focusAndShowKeyboard makes
        // it focusable; hideKeyboard restores this state.
        this.searchView.isFocusable = false
        this.searchView.setOnQueryTextListener(this)
        this.currentQuery = query
        this.searchView.setQuery(this.currentQuery)
        this.searchView.setOnKeyPreImeListener(this)
        this.searchView.getQueryTextView().customSelectionActionModeCallback = PopupMenuWrapper.getActionModeCallback()
        // Focus waits for the first layout plus 100 ms, so the view is attached and measured
        // before the keyboard is requested.
        if (focusAfterLayout) {
            this.searchView.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself, so this runs on the first layout pass only, not
                    // on every relayout.
                    this@SearchSuggestionController.searchView.getViewTreeObserver().removeGlobalOnLayoutListener(this)
                    this@SearchSuggestionController.searchView.postDelayed(object : Runnable {
                        override fun run() {
                            this@SearchSuggestionController.focusAndShowKeyboard()
                        }
                    }, 100)
                }
            })
        }
        this.suggestionView.setOnItemClickListener(this)
        this.suggestionView.setOnScrollListener(this)
        // Remember the laid-out list height for the expand/collapse animations, then hide the list.
        this.suggestionView.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                this@SearchSuggestionController.suggestionView.getViewTreeObserver().removeGlobalOnLayoutListener(this)
                this@SearchSuggestionController.listHeight = this@SearchSuggestionController.suggestionView.getHeight()
                this@SearchSuggestionController.suggestionView.setVisibility(View.GONE)
            }
        })
        // Always returns false so the list still scrolls and clicks; it uses ACTION_DOWN only to
        // collapse the list.
        this.suggestionView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val adapter = this@SearchSuggestionController.suggestionAdapter ?: throw NullPointerException()
                if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
                    return false
                }
                // With an empty adapter the list collapses, and the check below then calls
                // getChildAt(-1), which returns null and skips it.
                if (adapter.getCount() <= 0) {
                    this@SearchSuggestionController.collapseSuggestions(true)
                }
                // A touch below the last suggestion collapses the list.
                var child = this@SearchSuggestionController.suggestionView.getChildAt(((this@SearchSuggestionController.suggestionAdapter ?: throw NullPointerException()).getCount() - 1))
                if (child != null) {
                    // y2 is the bottom edge of that row, e.g. top 300 plus height 60 gives 360; a
                    // press at y 400 collapses the list.
                    val y2 = child!!.getY() + child!!.getHeight().toFloat()
                    if (event.getY() > y2) {
                        this@SearchSuggestionController.collapseSuggestions(true)
                    }
                }
                return false
            }
        })
        val service = this.context
        if (service == null) {
            throw NullPointerException()
        }
        // The hosting activity must declare searchable metadata, or init throws.
        val searchManager = service.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val activity = ThemeUtils.findActivity(searchView.getContext())
        // The result of findActivity is force-unwrapped, so the search view must live in an
        // Activity context.
        val searchableInfo = searchManager.getSearchableInfo(activity!!.getComponentName())
        val context = searchView.getContext()
        val searchView = this.searchView
        if (searchableInfo == null) {
            throw NullPointerException()
        }
        // The adapter's filter is run by onQueryTextFilter, and its cursor rows are read back in
        // onItemClick.
        this.suggestionAdapter = SearchSuggestionsAdapter(context, searchView, searchableInfo)
        this.suggestionView.setAdapter(this.suggestionAdapter)
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        // Any scroll state other than idle (0), such as dragging or flinging, drops the keyboard
        // so it does not cover the list.
        if (scrollState != 0) {
            hideKeyboard()
        }
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
    }

    /**
     * Clicks are ignored while the list is GONE. A null item, which the footer returns because it
     * was added with null data, clears the stored history instead. A cursor row yields its query
     * text and optional data URI: with a URI the text is saved without a submit, otherwise it is
     * submitted like typed text.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        var suggestionQuery: String?
        var uri: Uri? = null
        if (this.suggestionView.getVisibility() == View.GONE) {
            return
        }
        if (parent.getItemAtPosition(position) == null) {
            val adapter = this.suggestionAdapter
            if (adapter != null) {
                adapter.clearSuggestions()
            }
            return
        }
        val cursor = parent.getItemAtPosition(position) as Cursor
        var v = this.suggestionAdapter
        if (v != null) {
            suggestionQuery = v.getQueryText(cursor)
        } else {
            suggestionQuery = null
        }
        v = this.suggestionAdapter
        if (v != null) {
            uri = v.getDataUri(cursor)
        }
        // The chosen text is shown in the box before either path runs.
        this.searchView.setQuery(suggestionQuery)
        if (uri != null) {
            onSuggestionSelected(suggestionQuery, Uri.parse(uri.buildUpon().build().toString()))
        } else {
            onQueryTextSubmit(suggestionQuery)
        }
    }

    /**
     * Saves the text and clears the box, but does not call querySubmitListener, unlike
     * submitQuery.
     */
    private fun onSuggestionSelected(query: String?, uri: Uri) {
        if (!TextUtils.isEmpty(query)) {
            saveRecentQuery(query!!)
        }
        clearQueryAndFocus()
        collapseSuggestions(true)
    }

    /**
     * Blank input falls back to lastQuery: "  " with lastQuery "cat" submits "cat", and with
     * lastQuery null nothing happens. The listener is called right away, not after the collapse
     * animation ends, since no onFinished is passed.
     */
    private fun submitQuery(query: String?) {
        var query = query
        if (query == null || TextUtils.getTrimmedLength(query) == 0) {
            if (TextUtils.isEmpty(this.lastQuery)) {
                return
            }
            query = if (this.lastQuery != null) this.lastQuery.toString() else null
        }
        if (!TextUtils.isEmpty(query)) {
            saveRecentQuery(query!!)
            collapseSuggestionsThen(true, null)
            if (this.querySubmitListener != null) {
                this.querySubmitListener.onQuerySubmit(query)
            }
        }
    }

    private fun saveRecentQuery(query: String) {
        if (!hasNoContext()) {
            // The third argument is the database mode and must match the one the provider was set
            // up with; 1 stores the query line only.
            SearchRecentSuggestions(this.context, ChannelSearchSuggestionProvider.authority(), 1).saveRecentQuery(query, null)
        }
    }

    private fun clearQueryAndFocus() {
        if (this.clearQueryOnHide) {
            this.searchView.setQuery(null)
        }
        this.searchView.clearFocus()
    }

    /**
     * Back and search both collapse a visible list or otherwise drop the keyboard. Search then
     * hands currentQuery straight to the listener, bypassing submitQuery, so it is neither saved
     * to history nor replaced by lastQuery when blank. The method returns true for every key code.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.suggestionView.getVisibility() == View.VISIBLE) {
                collapseSuggestions(true)
            } else {
                hideKeyboard()
            }
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            if (this.suggestionView.getVisibility() == View.VISIBLE) {
                collapseSuggestions(true)
            } else {
                hideKeyboard()
            }
            if (this.querySubmitListener != null) {
                this.querySubmitListener.onQuerySubmit(this.currentQuery)
            }
        }
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        submitQuery(query)
        return true
    }

    /**
     * Any text collapses the list while keeping the keyboard up; clearing the text reopens it and
     * refilters with "" so history shows again, and the filter's return value is passed back.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        this.currentQuery = newText
        return if (newText.length > 0) {
            collapseSuggestions(false)
            true
        } else {
            showSuggestionsAnimated()
            onQueryTextFilter(newText)
        }
    }

    /**
     * The filter runs when the box has enough text to filter or the query is empty; results arrive
     * later in onFilterComplete because this controller is passed as the filter listener.
     */
    override fun onQueryTextFilter(query: String): Boolean {
        if (!hasNoContext()) {
            // Harmless when repeated, since showSuggestionsAnimated does nothing unless the text
            // is empty and the list is not visible.
            showSuggestionsAnimated()
            if (this.searchView.enoughToFilter() || TextUtils.isEmpty(query)) {
                val adapter = this.suggestionAdapter
                val filter = adapter?.getFilter()
                if (filter != null) {
                    filter.filter(query, this)
                }
            }
        }
        return true
    }

    fun dismiss() {
        if (this.suggestionView.getVisibility() == View.VISIBLE) {
            // The keyboard is not hidden by the animation here because hideKeyboard is called
            // directly right after.
            collapseSuggestions(false)
        }
        hideKeyboard()
    }

    /**
     * Returns false so the caller still performs its own back handling after the list closes.
     */
    fun onBackPressed(): Boolean {
        if (this.suggestionView.getVisibility() == View.VISIBLE) {
            collapseSuggestions(true)
        }
        hideKeyboard()
        return false
    }

    fun release() {
        if (this.suggestionAdapter != null) {
            // The list lets go of the adapter before the adapter is closed.
            this.suggestionView.setAdapter(null)
            (this.suggestionAdapter ?: throw NullPointerException()).close()
        }
    }

    private fun showSuggestionsAnimated() {
        // Visibility turns VISIBLE as the animation starts, so calls during an expansion start no
        // second animation.
        if (this.currentQuery.length <= 0 && this.suggestionView.getVisibility() != View.VISIBLE) {
            // Grows layoutParams.height from 0 to listHeight, e.g. 0 to 600 px over 250 ms,
            // requesting a layout on each frame.
            val animator = ValueAnimator.ofInt(0, this.listHeight)
            val layoutParams = this.suggestionView.getLayoutParams()
            animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                    val it = valueAnimator.getAnimatedValue()
                    if (it != null) {
                        layoutParams.height = it as Int
                        this@SearchSuggestionController.suggestionView.requestLayout()
                        return
                    }
                    throw TypeCastException("null cannot be cast to non-null type kotlin.Int")
                }
            })
            animator.addListener(object : AnimatorListenerAdapter() {
                public override fun onAnimationStart(animator: Animator) {
                    // Made visible at the start so the growing height shows from the first frame.
                    this@SearchSuggestionController.suggestionView.setVisibility(View.VISIBLE)
                }

                public override fun onAnimationEnd(animator: Animator) {
                    animator.removeAllListeners()
                    // Every completed expansion ends with focus and the keyboard on the search
                    // box.
                    this@SearchSuggestionController.focusAndShowKeyboard()
                }

                public override fun onAnimationCancel(animation: Animator) {
                    animation.removeListener(this)
                }
            })
            animator.setInterpolator(AccelerateDecelerateInterpolator())
            animator.setDuration(250)
            animator.setTarget(this.suggestionView)
            animator.start()
        }
    }

    private fun collapseSuggestions(hideKeyboard: Boolean) {
        collapseSuggestionsThen(hideKeyboard, null)
    }

    /**
     * If the list is already GONE, the callback runs and the keyboard is hidden at once, with no
     * animation. Otherwise the height shrinks from listHeight to 0, and the list is set GONE
     * before onFinished runs. The height stays 0 afterwards, which is why expansion always starts
     * from 0.
     */
    private fun collapseSuggestionsThen(hideKeyboard: Boolean, onFinished: Runnable?) {
        if (this.suggestionView.getVisibility() == View.GONE) {
            if (onFinished != null) {
                onFinished.run()
            }
            if (hideKeyboard) {
                hideKeyboard()
                return
            }
            return
        }
        val animator = ValueAnimator.ofInt(this.listHeight, 0)
        val layoutParams = this.suggestionView.getLayoutParams()
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                val it = valueAnimator.getAnimatedValue()
                if (it != null) {
                    layoutParams.height = it as Int
                    this@SearchSuggestionController.suggestionView.requestLayout()
                    return
                }
                throw TypeCastException("null cannot be cast to non-null type kotlin.Int")
            }
        })
        animator.addListener(object : AnimatorListenerAdapter() {
            public override fun onAnimationStart(animator: Animator) {
                // The parameter shadows the method name, so the method is called through this@.
                if (hideKeyboard) {
                    this@SearchSuggestionController.hideKeyboard()
                }
            }

            public override fun onAnimationEnd(animator: Animator) {
                animator.removeAllListeners()
                this@SearchSuggestionController.suggestionView.setVisibility(View.GONE)
                if (onFinished != null) {
                    onFinished.run()
                }
            }

            public override fun onAnimationCancel(animator: Animator) {
                animator.removeListener(this)
            }
        })
        animator.setInterpolator(AccelerateDecelerateInterpolator())
        animator.setDuration(250)
        animator.setTarget(this.suggestionView)
        animator.start()
    }

    /**
     * The box must be made focusable again, since init and hideKeyboard turn focus off, before
     * requestFocus can succeed.
     */
    private fun focusAndShowKeyboard() {
        if (!hasNoContext()) {
            this.searchView.setFocusable(true)
            this.searchView.requestFocus()
            KeyboardUtils.showSoftInput(this.context ?: throw NullPointerException(), this.searchView.getQueryTextView(), 2)
        }
    }

    /**
     * Hides the keyboard for whatever view the activity has focused, then clears focus and makes
     * the box unfocusable, undoing focusAndShowKeyboard.
     */
    fun hideKeyboard() {
        if (!hasNoContext()) {
            val activity = ThemeUtils.findActivity(this.context)
            KeyboardUtils.hideSoftInput(this.context, activity!!.getCurrentFocus(), 2)
            this.searchView.clearFocus()
            this.searchView.setFocusable(false)
        }
    }

    /**
     * The footer is removed when the box has enough text to filter or no rows came back; otherwise
     * it is added only if no footer is present, which keeps it from being added twice.
     */
    override fun onFilterComplete(count: Int) {
        if (this.suggestionAdapter != null) {
            if (this.searchView.enoughToFilter()) {
                this.suggestionView.removeFooterView(this.clearHistoryView)
            } else if (count == 0) {
                this.suggestionView.removeFooterView(this.clearHistoryView)
            } else if (this.suggestionView.getFooterViewsCount() == 0) {
                showClearHistoryFooter()
            }
        }
    }

    private fun showClearHistoryFooter() {
        // The footer view is built once; later calls only re-tint it before adding it again.
        if (this.clearHistoryView == null) {
            this.clearHistoryView = TintTextView(this.suggestionView.getContext(), null, R.attr.titleTextStyle)
            val tintTextView = this.clearHistoryView ?: throw NullPointerException()
            tintTextView.setBackgroundResource(R.color.daynight_color_background_card)
            val tintTextView2 = this.clearHistoryView ?: throw NullPointerException()
            tintTextView2.setTextColorById(R.color.daynight_color_text_supplementary_dark)
            val padding = this.suggestionView.getContext().getResources().getDimensionPixelSize(R.dimen.item_spacing)
            val textView = this.clearHistoryView ?: throw NullPointerException()
            textView.setPadding(padding, padding, padding, padding)
            val textView2 = this.clearHistoryView ?: throw NullPointerException()
            textView2.setText(this.suggestionView.getContext().getString(R.string.channel_search_clear_history))
            val textView3 = this.clearHistoryView ?: throw NullPointerException()
            textView3.setGravity(Gravity.CENTER)
        } else {
            val view = this.clearHistoryView
            if (view == null) {
                throw NullPointerException()
            }
            view.tint()
        }
        // Null data is what makes onItemClick treat a click on the footer as clear history, and
        // isSelectable true lets it receive clicks.
        this.suggestionView.addFooterView(this.clearHistoryView, null, true)
    }

    private fun hasNoContext(): Boolean {
        // context is read from the search view when the controller is built.
        return this.context == null
    }
}
