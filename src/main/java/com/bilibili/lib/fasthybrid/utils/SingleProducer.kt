/*
 * Bridges a single ApiCall result to an RxJava subscriber. The value is handed over only once the
 * subscriber has requested and the result has arrived, whichever comes second. An atomic state
 * moves from NONE to REQUESTED or HAS_VALUE, then to TERMINATED. request() and emit() race through
 * compare-and-set loops, and only the one that reaches TERMINATED delivers. Unsubscribing cancels
 * the call, and a cancelled call suppresses later callbacks. Errors thrown by subscriber callbacks
 * go to RxJavaHooks' global handler instead of propagating.
 */
package com.bilibili.lib.fasthybrid.utils

import android.support.annotation.RestrictTo
import app.player.ApiCall
import java.util.concurrent.atomic.AtomicInteger
import rx.Producer
import rx.Subscriber
import rx.Subscription
import rx.exceptions.CompositeException
import rx.exceptions.Exceptions
import rx.exceptions.OnCompletedFailedException
import rx.exceptions.OnErrorFailedException
import rx.exceptions.OnErrorNotImplementedException
import rx.plugins.RxJavaHooks

/**
 * A [.request] call with a specific amount is interpreted as
 * ready to receive data. A [.request] call with an amount of `0` is ignored.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class SingleProducer<T>(private val call: ApiCall<T>, private val subscriber: Subscriber<in T>) : Producer, Subscription {
    /**
     * State only moves forward; emitError can jump straight to TERMINATED from any state.
     */
    private val STATE_NONE = 0
    private val STATE_REQUESTED = 1
    private val STATE_HAS_VALUE = 2
    private val STATE_TERMINATED = 3

    /**
     * Written by emit before its swap to HAS_VALUE, and read by request after winning the swap to
     * TERMINATED, so the reading thread sees the stored value.
     */
    @Volatile
    private var value: T? = null

    private val state = AtomicInteger(STATE_NONE)

    /**
     * The call's cancel flag is the only unsubscription state. isUnsubscribed reads it back, and
     * deliverNext and emitError check it before each callback.
     */
    override fun unsubscribe() {
        call.cancel()
    }

    override fun isUnsubscribed(): Boolean {
        return call.isCanceled
    }

    /**
     * Any positive n counts as one request, since there is only a single value.
     */
    override fun request(n: Long) {
        if (n == 0L) {
            return
        }
        // Retries when another thread changes the state between the read and the compare-and-set.
        // Example: if emit arrived first (HAS_VALUE), this call swaps to TERMINATED and delivers
        // on the requesting thread. Repeated requests find REQUESTED or TERMINATED and return.
        while (true) {
            val current = state.get()
            if (current == STATE_NONE) {
                if (state.compareAndSet(STATE_NONE, STATE_REQUESTED)) {
                    return
                }
            } else if (current == STATE_HAS_VALUE) {
                if (state.compareAndSet(STATE_HAS_VALUE, STATE_TERMINATED)) {
                    deliverNext(value as T)
                    return
                }
            } else if (current == STATE_REQUESTED) {
                return
            } else if (current == STATE_TERMINATED) {
                return
            } else {
                throw IllegalStateException("Unknown state: $current")
            }
        }
    }

    /**
     * Must be called at most once. A second call, or a call after emitError, finds HAS_VALUE or
     * TERMINATED and throws AssertionError.
     */
    fun emit(value: T) {
        var break2 = false
        while (true) {
            val current = state.get()
            if (current == STATE_NONE) {
                // no request yet: keep the value until request() is called
                this.value = value
                // If request() moved NONE to REQUESTED in the meantime, this swap fails and the
                // loop retries into the REQUESTED branch, which delivers at once.
                if (!state.compareAndSet(STATE_NONE, STATE_HAS_VALUE)) {
                    continue
                }
            } else if (current == STATE_REQUESTED) {
                if (!state.compareAndSet(STATE_REQUESTED, STATE_TERMINATED)) {
                    continue
                }
                break2 = true
            } else if (current == STATE_HAS_VALUE || current == STATE_TERMINATED) {
                throw AssertionError()
            } else {
                throw IllegalStateException("Unknown state: $current")
            }
            // if we won the race between request() and emit()
            // we emit the value on the current thread
            if (break2) {
                deliverNext(value)
            }
            break
        }
    }

    /**
     * Sends onNext, then onCompleted, each skipped once the call is cancelled. If onNext throws
     * one of the three Rx failure types, it goes to the global hook and delivery stops with
     * neither onError nor onCompleted. Any other non-fatal throwable goes to subscriber.onError,
     * and onCompleted is not sent.
     */
    private fun deliverNext(value: T) {
        try {
            if (!isUnsubscribed) {
                subscriber.onNext(value)
            }
        } catch (ex: OnCompletedFailedException) {
            RxJavaHooks.getOnError().call(ex)
            return
        } catch (ex: OnErrorFailedException) {
            RxJavaHooks.getOnError().call(ex)
            return
        } catch (ex: OnErrorNotImplementedException) {
            RxJavaHooks.getOnError().call(ex)
            return
        } catch (ex: Throwable) {
            // Fatal JVM errors are rethrown instead of being passed on.
            Exceptions.throwIfFatal(ex)
            try {
                subscriber.onError(ex)
            } catch (ex: OnCompletedFailedException) {
                RxJavaHooks.getOnError().call(ex)
            } catch (ex: OnErrorFailedException) {
                RxJavaHooks.getOnError().call(ex)
            } catch (ex: OnErrorNotImplementedException) {
                RxJavaHooks.getOnError().call(ex)
            } catch (ex2: Throwable) {
                Exceptions.throwIfFatal(ex2)
                // If onError itself fails, the original and the new failure are reported together.
                val compositeException = CompositeException(ex, ex2)
                RxJavaHooks.getOnError().call(compositeException)
            }

            return
        }

        // Reached only when onNext returned normally. Any failure in onCompleted goes to the
        // global hook.
        try {
            if (!isUnsubscribed) {
                subscriber.onCompleted()
            }
        } catch (ex: OnCompletedFailedException) {
            RxJavaHooks.getOnError().call(ex)
        } catch (ex: OnErrorFailedException) {
            RxJavaHooks.getOnError().call(ex)
        } catch (ex: OnErrorNotImplementedException) {
            RxJavaHooks.getOnError().call(ex)
        } catch (ex: Throwable) {
            Exceptions.throwIfFatal(ex)
            RxJavaHooks.getOnError().call(ex)
        }

    }

    /**
     * Sets TERMINATED without a swap, so a later request() does nothing and a later emit() throws
     * AssertionError. Nothing is sent if the call was cancelled.
     */
    fun emitError(ex: Throwable) {
        state.set(STATE_TERMINATED)
        if (!isUnsubscribed) {
            try {
                subscriber.onError(ex)
            } catch (e: OnCompletedFailedException) {
                RxJavaHooks.getOnError().call(e)
            } catch (e: OnErrorFailedException) {
                RxJavaHooks.getOnError().call(e)
            } catch (e: OnErrorNotImplementedException) {
                RxJavaHooks.getOnError().call(e)
            } catch (e: Throwable) {
                Exceptions.throwIfFatal(e)
                // A failure inside onError is reported together with the error being delivered.
                val compositeException = CompositeException(ex, e)
                RxJavaHooks.getOnError().call(compositeException)
            }

        }
    }

}
