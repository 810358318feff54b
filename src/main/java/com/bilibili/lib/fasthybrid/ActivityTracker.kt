/*
 * Tracks every activity in the app process through Application lifecycle callbacks and republishes
 * each callback as a (weak activity, Lifecycle.Event) pair on a BehaviorSubject. PageContainer
 * activities are also indexed by the clientID from getAppInfo(), so callers can find a client's
 * live pages. When the last page of a client is destroyed, the client's queued actions are dropped
 * and FastHybridManager.prepareClient runs. Navigation tokens connect callers to a page opened
 * later: a caller marks a token and queues actions under it, and the page whose intent carries
 * that token runs those actions on resume.
 */
package com.bilibili.lib.fasthybrid

import com.bilibili.lib.fasthybrid.container.HybridContext
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.os.Bundle
import com.bilibili.lib.fasthybrid.container.PageContainer
import com.bilibili.lib.fasthybrid.provider.ClientTaskCache
import com.bilibili.lib.fasthybrid.utils.isActivityAlive
import rx.Observable
import rx.subjects.BehaviorSubject
import java.lang.ref.WeakReference

/**
 * The object holds only the application context and a weak reference to the current activity.
 */
@SuppressLint("StaticFieldLeak")
object ActivityTracker : Application.ActivityLifecycleCallbacks {

    private lateinit var appContext: Context

    /**
     * Guards init so callbacks are registered at most once, however many times init is called.
     */
    private var initialized = false

    /**
     * Intent extra key that onActivityResumed reads to match a resumed page against marked tokens.
     */
    @JvmStatic
    val naviTokenKey = "small_app_navi_token"

    // navigation token -> still waiting for its page to resume
    private val tokenStates = mutableMapOf<String, Boolean>()

    /**
     * Queue of (key, action) pairs. All three places that touch it lock on the list itself.
     */
    private val pendingActions = mutableListOf<Pair<String, (HybridContext) -> Unit>>()

    /**
     * Maps a clientID to weak references of its PageContainer activities. Entries are added in
     * onActivityCreated and pruned in onActivityDestroyed.
     */
    private val clientPages = mutableMapOf<String, List<WeakReference<PageContainer>>>()

    /**
     * Lifecycle callbacks only arrive after this call, so until then no pages are indexed and no
     * events are emitted.
     */
    fun init(context: Context) {
        if (!initialized) {
            initialized = true
            appContext = context.applicationContext
            (appContext as Application).registerActivityLifecycleCallbacks(this)

            ClientTaskCache.registerCallbacks()
        }
    }

    /**
     * Set on every resume and cleared when that same activity is destroyed.
     */
    private var currentActivity: WeakReference<Activity> = WeakReference(null)

    /**
     * Returns null when no activity is held, when it is no longer alive, or when it is not a
     * PageContainer.
     */
    fun getCurrentPageContainer(): PageContainer? {
        currentActivity.get()?.let {
            if (!it.isActivityAlive) {
                return null
            }

            if (it is PageContainer) {
                return it
            }
            return null
        }
        return null
    }

    override fun onActivityPaused(activity: Activity) {
        lifecycleEventSubject.onNext(WeakReference(activity) to Lifecycle.Event.ON_PAUSE)
    }

    override fun onActivityResumed(activity: Activity) {

        // A resume whose intent carries a navigation token previously passed to markTokenReady
        // sets that token back to false. It then runs the queued actions for that token with this
        // page's HybridContext. Afterwards the whole queue is cleared, including actions queued
        // under other tokens.
        activity.intent.extras?.getString(naviTokenKey, "")?.let {
            // containsKey accepts any token ever marked, including one already set to false by an
            // earlier resume. A later resume with the same token therefore runs whatever has been
            // queued under it since.
            if (it.isNotEmpty() && tokenStates.containsKey(it)) {
                tokenStates[it] = false
                synchronized(pendingActions) {
                    pendingActions.forEach { pair ->
                        if (pair.first == it && activity is PageContainer) {
                            // An action runs only if this activity is a PageContainer with a
                            // non-null HybridContext. Otherwise it is discarded by the clear
                            // below.
                            activity.getHybridContext()?.let(pair.second)
                        }
                    }
                    pendingActions.clear()
                }
            }
        }

        currentActivity = WeakReference(activity)
        lifecycleEventSubject.onNext(WeakReference(activity) to Lifecycle.Event.ON_RESUME)
    }

    override fun onActivityStarted(activity: Activity) {
        lifecycleEventSubject.onNext(WeakReference(activity) to Lifecycle.Event.ON_START)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity == currentActivity.get()) {
            currentActivity = WeakReference(null)
        }
        if (activity is PageContainer) {

            // If getAppInfo throws, the method returns early and no ON_DESTROY event is emitted.
            val id = try {
                activity.getAppInfo().clientID
            } catch (t: Throwable) {
                return
            }

            // Keeps only references whose page is still alive and is not the one being destroyed.
            // For example, [A, collected B] with A destroyed becomes empty. A clientID with no
            // entry returns before ON_DESTROY is emitted.
            clientPages[id]?.filter {
                it.get() != null && it.get() != activity
            }?.let {
                val list = it
                clientPages[id] = list
                if (list.isEmpty()) {
                    synchronized(pendingActions) {
                        // The client's actions are removed only here, by matching the pair key
                        // against the clientID.
                        pendingActions.removeAll {
                            it.first == id
                        }
                    }
                    FastHybridManager.prepareClient(id)
                }
            } ?: return
        }
        lifecycleEventSubject.onNext(WeakReference(activity) to Lifecycle.Event.ON_DESTROY)
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }

    override fun onActivityStopped(activity: Activity) {
        lifecycleEventSubject.onNext(WeakReference(activity) to Lifecycle.Event.ON_STOP)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is PageContainer) {
            val id = try {
                activity.getAppInfo().clientID
            } catch (t: Throwable) {
                // A page whose app info cannot be read is finished at once, and no ON_CREATE event
                // is emitted for it.
                activity.finish()
                return
            }

            (clientPages.getOrPut(id) { ArrayList() } as ArrayList<WeakReference<PageContainer>>)
                .add(WeakReference(activity))
        }
        lifecycleEventSubject.onNext(WeakReference(activity) to Lifecycle.Event.ON_CREATE)
    }

    /**
     * The result can contain nulls for pages already garbage-collected.
     */
    fun getPageContainers(clientID: String): List<PageContainer?> {
        return clientPages.get(clientID)?.map {
            it.get()
        } ?: emptyList()
    }

    /**
     * Empty tokens are ignored, so they never qualify in onActivityResumed.
     */
    fun markTokenReady(token: String) {
        if (token.isNotEmpty()) {
            tokenStates[token] = true
        }
    }

    fun isTokenMarked(token: String?): Boolean {
        return token != null && tokenStates[token] == true
    }

    /**
     * A null token drops the action without queuing it.
     */
    fun addPendingAction(token: String?, action: (HybridContext) -> Unit) {
        if (token != null) {
            synchronized(pendingActions) {
                pendingActions.add(token to action)
            }
        }
    }

    /**
     * Because the source is a BehaviorSubject, a new subscriber first receives the most recent
     * event.
     */
    val lifecycleEvents: Observable<Pair<WeakReference<Activity>, Lifecycle.Event>>
        get() = lifecycleEventSubject.asObservable()

    private val lifecycleEventSubject: BehaviorSubject<Pair<WeakReference<Activity>, Lifecycle.Event>> =
        BehaviorSubject.create()
}
