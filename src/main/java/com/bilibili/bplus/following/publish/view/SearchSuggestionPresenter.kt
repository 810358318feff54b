/*
 * Couples a search box with an animated suggestion list and sends chosen queries to the owning
 * activity. Typing flows from onQueryTextChange into onQueryTextFilter, which asks the adapter to
 * load suggestions. Picking a suggestion or submitting the box ends in dispatchQuery. The list
 * opens and closes by animating its layout height between 0 and suggestionHeight. querySubmitted
 * and hideAnimator are shared between the text callbacks, the back-key handling and the two
 * animations. The init block wires both views, so every listener is in place as soon as the
 * presenter exists.
 */
package com.bilibili.bplus.following.publish.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager

import app.player.KeyboardUtils2
import app.player.ThemeUtils

import com.bilibili.bplus.following.publish.adapter.SuggestionAdapter
import com.bilibili.bplus.followingcard.helper.ViewListeners
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import com.bilibili.bplus.followingcard.trace.util.FollowingTraceStatus

import tv.danmaku.bili.widget.MaxContentSearchView
import tv.danmaku.bili.widget.PopupMenuWrapper
import tv.danmaku.bili.widget.SearchView

/**
 * Acts as the search box's pre-IME key listener and its query text listener, and registers itself
 * for both in setupSearchView.
 */
class SearchSuggestionPresenter(
    val searchView: MaxContentSearchView,
    val suggestionView: RecyclerView,
    private var query: String,
    private val forceFocus: Boolean,
    private val activity: VerticalSearchActivity
) :
    SearchView.OnKeyPreImeListener, SearchView.OnQueryTextListener {

    private var suggestionAdapter: SuggestionAdapter? = null

    /**
     * Full list height measured on the first layout. Both animations use it as their open end, so
     * until that layout runs it is 0 and the list animates between 0 and 0.
     */
    private var suggestionHeight = 0

    /**
     * Set on submit and cleared by any filtering. While it is set, the adapter's second callback
     * does not reopen the list after a search has been started.
     */
    private var querySubmitted = false

    /**
     * Holds only the latest hide animation, so animateShowSuggestions can cancel a collapse that
     * is still running.
     */
    private var hideAnimator: ValueAnimator? = null

    val suggestions: MutableList<String> = ArrayList()

    private val tempList: MutableList<String> =
        ArrayList()


    init {
        setupSearchView()
        setupSuggestionView()
    }

    fun setSuggestionHeight(suggestionHeight: Int) {
        this.suggestionHeight = suggestionHeight
    }

    private fun setupSuggestionView() {
        // After the first layout the list's natural height is recorded and the list is then
        // hidden, so it starts collapsed but with a known target height.
        ViewListeners.addOnGlobalLayoutOnce(
            suggestionView,
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    setSuggestionHeight(suggestionView.height)
                    suggestionView.visibility = View.GONE
                }
            })
        suggestionAdapter = suggestionView.adapter.run {
            // A tapped suggestion is reported, written into the box and dispatched as a search.
            SuggestionAdapter(suggestions, { suggestion ->
                FollowingTraceReporter.reportDynamicEvent(
                    FollowDynamicEvent.Builder
                        .eventId("search_sug_click")
                        .args(suggestion)
                        .build()
                )
                searchView.setQuery(suggestion)
                dispatchQuery(suggestion)
            }, {
                // Reopens the list only while no query has been submitted since the last text
                // change.
                if (!querySubmitted) {
                    animateShowSuggestions()
                }
            })
        }
        suggestionView.run {
            adapter = suggestionAdapter

            layoutManager = LinearLayoutManager(suggestionView.context)

            addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        if (newState != RecyclerView.SCROLL_STATE_IDLE
                        ) {
                            // Any drag or fling of the list hides the keyboard and takes focus
                            // away from the box.
                            hideKeyboard()
                        }
                    }
                })

            // A touch below the last suggestion (or on an empty list) collapses the list.
            setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(
                    v: View,
                    event: MotionEvent
                ): Boolean {
                    val size = suggestions.size
                    if (size == 0) {
                        animateHideSuggestions(true)
                    } else {
                        // Uses the child at the index of the last suggestion. When there is no
                        // child at that index, nothing is done.
                        val child = suggestionView.getChildAt(size - 1)
                        if (child != null) {
                            if (event.y > child.y + child.height) {
                                animateHideSuggestions(true)
                            }
                        }
                    }
                    // Returns false so the RecyclerView still gets the touch for scrolling and
                    // clicks.
                    return false
                }
            })

        }
    }

    private fun setupSearchView() {
        searchView.run {
            setMMaxCharacters(33)
            // Kept non-focusable until focusSearchView runs, so the box does not take focus on its
            // own.
            isFocusable = false
            setQuery(this@SearchSuggestionPresenter.query)
            setOnKeyPreImeListener(this@SearchSuggestionPresenter)
            queryTextView.setCustomSelectionActionModeCallback(PopupMenuWrapper.getActionModeCallback())
            setOnQueryTextListener(this@SearchSuggestionPresenter)
            if (forceFocus) {
                // With forceFocus, the box is focused and the keyboard is opened 100 ms after the
                // first layout.
                ViewListeners.addOnGlobalLayoutOnce(
                    searchView,
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            postDelayed(object : Runnable {
                                override fun run() {
                                    focusSearchView()
                                }
                            }, 100)
                        }
                    }
                )
            }
        }
    }

    fun setQueryText(suggestion: String) {
        // Storing the text before setQuery makes the matching onQueryTextChange call see query ==
        // newText and return early, so the list is not reopened.
        query = suggestion
        searchView.setQuery(suggestion)
    }

    fun focusSearchView() {
        if (searchView.context != null) {
            // Focus is allowed again only here, which undoes hideKeyboard's isFocusable = false.
            searchView.isFocusable = true
            searchView.requestFocus()
            KeyboardUtils2.showSoftInput(
                searchView.context,
                searchView.queryTextView,
                InputMethodManager.SHOW_FORCED
            )
        }
    }

    fun hideKeyboard() {
        if (searchView.context != null) {
            val topActivity = ThemeUtils.findActivity(searchView.context)
            KeyboardUtils2.hideSoftInput(
                searchView.context,
                topActivity?.currentFocus,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
            searchView.clearFocus()
            // Blocks focus again until focusSearchView is called.
            searchView.isFocusable = false
        }
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // Back first collapses an open list. If the list is closed, it hides the keyboard instead.
        if (keyCode === KeyEvent.KEYCODE_BACK) {
            if (suggestionView.visibility == View.VISIBLE) {
                FollowingTraceReporter.reportDynamicEvent(
                    FollowDynamicEvent.Builder
                        .eventId("search_sug_cancel")
                        .status(FollowingTraceStatus.INSTANCE.traceLoginStatus)
                        .args(query)
                        .build()
                )
                animateHideSuggestions(true)
            } else {
                hideKeyboard()
            }
        }
        // Returns true for every key, so the key event is treated as consumed here.
        return true
    }

    fun isQuerySubmitted(): Boolean {
        return querySubmitted
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Marked as submitted even for empty text, which stops the adapter callback from reopening
        // the list until the text changes again.
        querySubmitted = true

        if (!TextUtils.isEmpty(query)) {
            FollowingTraceReporter.reportDynamicEvent(
                FollowDynamicEvent.Builder
                    .eventId("search_sug_direct")
                    .args(query)
                    .build()
            )

            // The non-empty check above makes the non-null assertion hold.
            dispatchQuery(query!!)
        }

        return true
    }

    private fun dispatchQuery(query: String) {
        activity.search(query)
    }

    override fun onQueryTextFilter(newText: String?): Boolean {
        // Any new filtering clears the submitted state, so loaded suggestions may show the list
        // again.
        querySubmitted = false

        if (searchView.context != null) {
            if (TextUtils.isEmpty(newText)) {
                animateHideSuggestions(false)
            }
            // Suggestions are loaded only once the box reports enough text to filter.
            if (searchView.enoughToFilter()) {
                suggestionAdapter?.loadSuggestions(newText!!)
            }
        }

        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // The activity is given every change, empty text included, before any early return.
        activity.setKeyword(newText)
        if (TextUtils.isEmpty(newText)) {
            // Clearing the text resets query and collapses the list but leaves the keyboard up so
            // the user can keep typing.
            query = ""
            animateHideSuggestions(false)
            return true
        } else if (!TextUtils.isEmpty(query) && query == (newText)) {
            return true
        } else {
            // For example, with query "ab" and the user typing "abc", the list opens, query
            // becomes "abc" and filtering runs.
            animateShowSuggestions()
            query = newText!!
            return onQueryTextFilter(newText)
        }
    }

    /**
     * Returns true when back was used to collapse the list. Returns false after only hiding the
     * keyboard, so the caller can go on with its own back handling.
     */
    fun handleBack(): Boolean {
        if (suggestionView.visibility == View.VISIBLE) {
            animateHideSuggestions(true)
        } else {
            hideKeyboard()
            return false
        }
        return true
    }

    private fun animateShowSuggestions() {
        hideAnimator?.let {
            if (it.isStarted) {
                // A hide still in progress is stopped so the list can open again.
                it.cancel()
                // A cancelled hide animator removes its listener, so its end callback never sets
                // GONE. Doing it here lets the visibility check below start the open animation.
                suggestionView.visibility = View.GONE
            }
        }
        if (suggestionView.visibility != View.VISIBLE) {
            // The list grows from height 0 to suggestionHeight over 250 ms. Each step writes the
            // value into the layout params and requests a new layout.
            val animator = ValueAnimator.ofInt(0, suggestionHeight)
            val params = suggestionView.layoutParams
            animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(anim: ValueAnimator) {
                    params.height = anim.animatedValue as Int
                    suggestionView.requestLayout()
                }
            })
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    // Made visible when the animation starts, so the list is seen growing from 0.
                    suggestionView.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Once the animator ends, its listeners are dropped.
                    animation.removeAllListeners()
                }

                override fun onAnimationCancel(animation: Animator) {
                    animation.removeListener(this)
                }
            })
            animator.interpolator = AccelerateDecelerateInterpolator()
            animator.duration = 250
            animator.setTarget(suggestionView)

            animator.start()
        }
    }

    /**
     * Collapses the list over 250 ms from suggestionHeight down to 0, then sets it GONE. If the
     * list is already GONE, nothing happens.
     */
    private fun animateHideSuggestions(needHideKeyboard: Boolean) {
        if (suggestionView.visibility != View.GONE) {
            val animator =
                ValueAnimator.ofInt(suggestionHeight, 0)
            hideAnimator = animator
            val params = suggestionView.layoutParams
            animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(anim: ValueAnimator) {
                    params.height = anim.animatedValue as Int
                    suggestionView.requestLayout()
                }
            })
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    // With needHideKeyboard, the keyboard is hidden when the collapse starts, not
                    // when it ends.
                    if (needHideKeyboard) {
                        hideKeyboard()
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    animation.removeAllListeners()
                    // The height is left at 0, which is where the next open animation starts.
                    suggestionView.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) {
                    // Removing this listener on cancel keeps the end callback from setting GONE
                    // after animateShowSuggestions has taken over.
                    animation.removeListener(this)
                }
            })
            animator.interpolator = AccelerateDecelerateInterpolator()
            animator.duration = 250
            animator.setTarget(suggestionView)

            animator.start()
        }
    }

}
