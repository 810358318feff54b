/*
 * Generic tree node for activity-style callbacks, with an optional parent and a collection of
 * children. Lifecycle, focus, configuration and result callbacks are passed to each child in
 * collection order. Key and touch events go to the adapter itself first, then to each child unless
 * its chain hook intercepts. Back presses go to the children before the adapter itself. Adapters
 * also share an Rx event stream set through setEventSubject, and appendAdapter makes this adapter
 * the parent of the one it links.
 */
package app.player

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.support.annotation.CallSuper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import rx.Observable
import rx.subjects.PublishSubject
import tv.danmaku.biliplayer.basic.adapter.ActivityCallbacks

/**
 * The self type T lets the parent and children be typed as the concrete subclass.
 */
abstract class ChainAdapter<T : ChainAdapter<T>> : ActivityCallbacks {

    private var parent: T? = null
    protected val parentAdapter: T?
        get() = parent
    /**
     * Null until a subclass assigns it; while null, every forwarding method below does nothing,
     * and the key, touch and back handlers report only this adapter's own result.
     */
    protected var childAdapters: MutableCollection<T>? = null

    @CallSuper
    override fun onActivityCreate(savedInstanceState: Bundle?) {
        childAdapters?.forEach { it.onActivityCreate(savedInstanceState) }
    }

    @CallSuper
    open fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        childAdapters?.forEach { it.onViewCreated(view, savedInstanceState) }
    }

    @CallSuper
    override fun onActivityStart() {
        childAdapters?.forEach { it.onActivityStart() }
    }

    @CallSuper
    override fun onActivityPause() {
        childAdapters?.forEach { it.onActivityPause() }
    }

    @CallSuper
    override fun onActivityResume() {
        childAdapters?.forEach { it.onActivityResume() }
    }

    @CallSuper
    override fun beforeActivityFinish() {
        childAdapters?.forEach { it.beforeActivityFinish() }
    }

    @CallSuper
    override fun onActivitySaveInstanceState(outState: Bundle?) {
        childAdapters?.forEach { it.onActivitySaveInstanceState(outState) }
    }

    @CallSuper
    open fun onViewDestroyed() {
        childAdapters?.forEach { it.onViewDestroyed() }
    }

    @CallSuper
    override fun onActivityDestroy() {
        childAdapters?.forEach { it.onActivityDestroy() }
    }

    // This adapter sees the key first; children are only asked when the chain hook does not intercept.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val handled = handleKeyDown(keyCode, event)
        val chain = childAdapters
        // A true from the chain hook intercepts the event: children are skipped and count as not
        // handled, but this adapter's own result is still returned.
        val childHandled: Boolean =  if (handleKeyDownChain(keyCode, event, handled)) {
            false
        } else if (chain != null) {
            var matched = false
            for (adapter in chain) {
                // The child is called before the ||, so every child sees the key even after an
                // earlier one matched. With children returning false, true, false, all three run
                // and matched ends true. Each child's chain hook then learns whether any child so
                // far matched, and its return value is ignored.
                matched = adapter.onKeyDown(keyCode, event) || matched
                adapter.handleKeyDownChain(keyCode, event, matched)
            }
            matched
        } else {
            false
        }

        return handled || childHandled || false
    }

    protected open fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean = false
    protected open fun handleKeyDownChain(keyCode: Int, event: KeyEvent?, parentMatched: Boolean): Boolean = false

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // handleKeyUp and handleKeyUpChain are final and return false, so the result is whatever
        // the children report; the same holds for the touch handlers below.
        val handled = handleKeyUp(keyCode, event)
        val chain = childAdapters
        val childHandled: Boolean = if (handleKeyUpChain(keyCode, event, handled)) {
            false
        } else if (chain != null) {
            var matched = false
            for (adapter in chain) {
                matched = adapter.onKeyUp(keyCode, event) || matched
                adapter.handleKeyUpChain(keyCode, event, matched)
            }
            matched
        } else {
            false
        }
        return handled || childHandled || false
    }

    protected fun handleKeyUp(keyCode: Int, event: KeyEvent?): Boolean = false
    protected fun handleKeyUpChain(keyCode: Int, event: KeyEvent?, parentMatched: Boolean): Boolean = false

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val handled = handleTouch(event)
        val chain = childAdapters
        val childHandled = if (handleTouchChain(event, handled)) {
            false
        } else if (chain != null) {
            var matched = false
            for (adapter in chain) {
                matched = adapter.onTouchEvent(event) || matched
                adapter.handleTouchChain(event, matched)
            }
            matched
        } else {
            false
        }
        return handled || childHandled || false
    }
    protected fun handleTouch(event: MotionEvent?): Boolean = false
    protected fun handleTouchChain(event: MotionEvent?, parentMatched: Boolean): Boolean = false

    @CallSuper
    override fun onWindowFocusChanged(visible: Boolean) {
        childAdapters?.forEach { it.onWindowFocusChanged(visible) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        childAdapters?.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    @CallSuper
    override fun onConfigurationChanged(newConfig: Configuration?) {
        childAdapters?.forEach { it.onConfigurationChanged(newConfig) }
    }

    // Children are asked first; this adapter handles back only if none of them did.
    override fun onBackPressed(): Boolean {
        val chain = childAdapters
        val childHandled = if (chain != null) {
            var matched = false
            for (adapter in chain) {
                // Each child answers through handleBack directly, so its own children are not
                // asked here, and every child is asked even after one has matched.
                matched = adapter.handleBack() || matched
                adapter.handleBackChain(matched)
            }
            matched
        } else {
            false
        }
        return if (childHandled) {
            true
        } else {
            // Reached only when no child handled back.
            handleBack()
        }
    }
    protected open fun handleBack(): Boolean = false
    protected fun handleBackChain(parentMatched: Boolean): Boolean = false

    override fun onMultiWindowModeChanged(isInMultiWindow: Boolean) {
        childAdapters?.forEach { it.onMultiWindowModeChanged(isInMultiWindow) }
    }

    override fun onActivityStop() {
        childAdapters?.forEach { it.onActivityStop() }
    }

    private var mEventSubject: PublishSubject<Pair<String, Array<out Any>>>? = null

    fun onChainBuilt() {

    }

    fun setEventSubject(eventSubject: PublishSubject<Pair<String, Array<out Any>>>) {
        mEventSubject = eventSubject
    }

    fun postEvent(eventType: String, vararg datas: Any) {
        // Does nothing while no subject has been set or created.
        mEventSubject?.onNext(Pair(eventType, datas))
    }

    fun getEventStream(): Observable<Pair<String, Array<out Any>>> {
        if (mEventSubject == null){
            // Created lazily when none was supplied, so only this adapter's own postEvent calls
            // reach it.
            mEventSubject = PublishSubject.create()
        }
        // onBackpressureLatest keeps only the newest pending event for a subscriber that falls
        // behind.
        return mEventSubject!!
                .asObservable()
                .onBackpressureLatest()
    }


    open fun appendAdapter(adapter: T) : ChainAdapter<T> {
        // Only one next adapter is held: a second call replaces the first, though both keep this
        // adapter as their parent.
        nextAdapter = adapter
        // This unchecked cast holds when T is the subclass itself, as with BaseAudioAdapter.
        nextAdapter?.setParentAdapter(this as T)
        return this
    }

    private var nextAdapter: T? = null
    fun setParentAdapter(adapter: T) {
        parent = adapter
    }

}
