/*
 * Hands at most one value, followed by completion, to one subscriber. An atomic state moves from
 * empty to either requested or has-value, and then to done. Whichever of request and emit comes
 * second performs the delivery, so the value is handed over once even when the two race.
 * Unsubscribing cancels the underlying call, and delivery is skipped once that call is canceled.
 * Exceptions thrown by the subscriber are routed to onError or to RxJavaHooks instead of escaping.
 */
package com.bilibili.bangumi.common.rxutils.bilow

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
 * Producer that will only emit a single item to a single subscriber.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class ResponseProducer<T>(
    private val call: ApiCall<T>,
    private val subscriber: Subscriber<in T>
) : Producer, Subscription {
  /**
   * Written by emit before the state turns to stateHasValue, and read by request only after it
   * sees that state.
   */
  @Volatile
  private var value: T? = null
  private val stateEmpty = 0
  private val stateRequested = 1
  private val stateHasValue = 2
  private val stateDone = 3
  /**
   * Every transition is a compareAndSet, so exactly one thread wins the move to stateDone and
   * delivers.
   */
  private val state: AtomicInteger = AtomicInteger(stateEmpty)

  override fun unsubscribe() {
    call.cancel()
  }

  override fun isUnsubscribed(): Boolean = call.isCanceled

  @Suppress("UNCHECKED_CAST")
  override fun request(n: Long) {
    // A zero request asks for nothing and leaves the state unchanged. Any other n is enough,
    // because only one value exists.
    if (n == 0L) {
      return
    }

    // The loop rereads the state whenever a compareAndSet loses a race.
    while (true) {
      val s = state.get()
      if (s == stateEmpty) {
        if (state.compareAndSet(stateEmpty, stateRequested)) {
          return
        }
      } else if (s == stateHasValue) {
        // Example: emit ran first, so the state is 2. This request wins the swap to 3 and delivers
        // the stored value.
        if (state.compareAndSet(stateHasValue, stateDone)) {
          deliver(value as T)
          return
        }
      } else if (s == stateRequested || s == stateDone) {
        // A repeated request, or one arriving after delivery or an error, does nothing.
        return
      } else {
        throw IllegalStateException("Unknown state: $s")
      }
    }
  }

  fun emit(value: T) {
    while (true) {
      val s = state.get()
      if (s == stateEmpty) {
        // The value is stored before the swap so that a request seeing stateHasValue finds it.
        this.value = value
        if (state.compareAndSet(stateEmpty, stateHasValue)) {
          return
        }
      } else if (s == stateRequested) {
        // Example: request ran first, so the state is 1. Emit swaps it to 3 and delivers directly
        // without storing the value.
        if (state.compareAndSet(stateRequested, stateDone)) {
          deliver(value)
          return
        }
      } else if (s == stateHasValue || s == stateDone) {
        // A second emit, or an emit after delivery, fails with AssertionError.
        throw AssertionError()
      } else {
        throw IllegalStateException("Unknown state: $s")
      }
    }
  }

  /**
   * Sends onNext and then onCompleted, skipping each if the call has been canceled. If onNext
   * throws, onError replaces onCompleted. The three Rx failure types go straight to the
   * RxJavaHooks handler, and if onError itself throws, both errors are reported together as a
   * CompositeException.
   */
  private fun deliver(value: T) {
    try {
      if (!isUnsubscribed) {
        subscriber.onNext(value)
      }
    } catch (e: OnCompletedFailedException) {
      // special handling for onCompleted failure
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
      try {
        subscriber.onError(e)
      } catch (e2: OnCompletedFailedException) {
        // special handling for onCompleted failure
        RxJavaHooks.getOnError().call(e2)
      } catch (e2: OnErrorFailedException) {
        RxJavaHooks.getOnError().call(e2)
      } catch (e2: OnErrorNotImplementedException) {
        RxJavaHooks.getOnError().call(e2)
      } catch (e2: Throwable) {
        Exceptions.throwIfFatal(e2)
        val composite = CompositeException(e, e2)
        RxJavaHooks.getOnError().call(composite)
      }
      return
    }

    // Reached only when onNext returned normally.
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
    } catch (e: Throwable) {
      Exceptions.throwIfFatal(e)
      RxJavaHooks.getOnError().call(e)
    }
  }

  fun emitError(t: Throwable) {
    // Marks the producer done first, so a later request does nothing.
    state.set(stateDone)
    if (!isUnsubscribed) {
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
        // Keeps both the original failure and the one thrown by onError.
        val composite = CompositeException(t, e)
        RxJavaHooks.getOnError().call(composite)
      }
    }
  }
}
