/*
 * Hands one ApiCall result to one subscriber once both the result has arrived and the subscriber
 * has asked for data, so whichever of the two comes last triggers delivery. An atomic state moves
 * from empty to requested or has-value, then to done, and request and setValue race through
 * compare-and-set loops so only one of them delivers. deliverValue emits onNext then onCompleted,
 * and deliverError emits onError. Unsubscribing cancels the underlying call, and that cancel state
 * gates every emission.
 */
package com.bilibili.column.utils.rxjava

import android.support.annotation.RestrictTo
import app.player.ApiCall
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.Volatile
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
 * 在被请求时将ApiCall的结果发射给订阅者
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class CallProducer<T>(private val call: ApiCall<T>, private val subscriber: Subscriber<in T>): Producer, Subscription{

    private var STATE_EMPTY = 0
    private val STATE_REQUESTED = 1
    private val STATE_HAS_VALUE = 2
    private val STATE_DONE = 3

    /**
     * Written before the compare-and-set to HAS_VALUE, so a request that sees that state reads the
     * stored item.
     */
    @Volatile
    private var value: T? = null
    private val state = AtomicInteger(STATE_EMPTY)

    override fun unsubscribe() {
        call.cancel()
    }

    override fun isUnsubscribed(): Boolean {
        return call.isCanceled()
    }

    override fun request(amount: Long) {
        // A zero request asks for nothing and leaves the state alone; any positive amount counts
        // as one request, since at most one item exists.
        if(amount == 0L){
            return
        }
        while (true){
            val currState = state.get()
            when (currState) {
                // A failed compare-and-set means setValue changed the state first; the loop
                // rereads it and takes the new branch.
                STATE_EMPTY -> if (state.compareAndSet(STATE_EMPTY, STATE_REQUESTED)) {
                    return
                }
                STATE_HAS_VALUE -> if (state.compareAndSet(STATE_HAS_VALUE, STATE_DONE)) {
                    deliverValue(value)
                    return
                }
                // Repeat requests, and any that come after delivery or deliverError, do nothing.
                STATE_REQUESTED, STATE_DONE -> return
                else -> throw IllegalStateException("Unknown state: $currState")
            }
        }
    }

    fun setValue(item: T){
        while (true) {
            val currState = state.get()

            when (currState) {
                STATE_EMPTY ->{
                    // If the compare-and-set fails because request moved the state to REQUESTED,
                    // the loop retries and delivers the item directly.
                    value = item
                    if (state.compareAndSet(STATE_EMPTY, STATE_HAS_VALUE)) {
                        break
                    }
                }
                STATE_REQUESTED -> if (state.compareAndSet(STATE_REQUESTED, STATE_DONE)) {
                    deliverValue(item)
                    break
                }
                // A second value for the same producer is rejected.
                STATE_HAS_VALUE, STATE_DONE -> throw AssertionError()
                else -> throw IllegalStateException("Unknown state: $currState")
            }
        }
    }

    private fun deliverValue(value: T?){
        try {
            if (!isUnsubscribed) {
                subscriber.onNext(value)
            }
        } catch (e: OnCompletedFailedException) {
            RxJavaHooks.getOnError().call(e)
            return
        } catch (e: OnErrorFailedException) {
            RxJavaHooks.getOnError().call(e)
            return
        } catch (e: OnErrorNotImplementedException) {
            RxJavaHooks.getOnError().call(e)
            return
        } catch (t: Throwable) {
            // Fatal errors are rethrown. Other errors from onNext go to onError and onCompleted is
            // skipped; if onError throws too, both throwables reach the global hook together.
            Exceptions.throwIfFatal(t)
            try {
                subscriber.onError(t)
                return
            } catch (e: OnCompletedFailedException) {
                RxJavaHooks.getOnError().call(e)
                return
            } catch (e: OnErrorFailedException) {
                RxJavaHooks.getOnError().call(e)
                return
            } catch (e: OnErrorNotImplementedException) {
                RxJavaHooks.getOnError().call(e)
                return
            } catch (e: Throwable) {
                Exceptions.throwIfFatal(e)
                val e_ = CompositeException(t, e)
                RxJavaHooks.getOnError().call(e_)
                return
            }
        }
        try {
            if (!isUnsubscribed) {
                subscriber.onCompleted()
            }
        } catch (e: OnCompletedFailedException) {
            RxJavaHooks.getOnError().call(e)
        } catch (e: OnErrorFailedException) {
            RxJavaHooks.getOnError().call(e)
        } catch (e: OnErrorNotImplementedException) {
            RxJavaHooks.getOnError().call(e)
        } catch (t: Throwable) {
            Exceptions.throwIfFatal(t)
            RxJavaHooks.getOnError().call(t)
        }

    }

    fun deliverError(t: Throwable) {
        // Marks done first, so a later request sees DONE and delivers nothing.
        state.set(STATE_DONE)

        if(!isUnsubscribed) {
            try {
                subscriber.onError(t)
            } catch (e: OnCompletedFailedException) {
                RxJavaHooks.getOnError().call(e)
            } catch (e: OnErrorFailedException) {
                RxJavaHooks.getOnError().call(e)
            } catch (e: OnErrorNotImplementedException) {
                RxJavaHooks.getOnError().call(e)
            } catch (e: Throwable) {
                Exceptions.throwIfFatal(e)
                val e_ = CompositeException(t, e)
                RxJavaHooks.getOnError().call(e_)
            }
        }
    }


}
