/*
 * Turns a view's clicks into an RxJava 1 Observable. On subscribe it sets a click listener that
 * emits null for each click while the subscriber is still subscribed, and unsubscribing clears the
 * view's click listener on the main thread.
 */
package app.player

import android.view.View
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.MainThreadSubscription

class ViewClickOnSubscribe(val view: View) : Observable.OnSubscribe<Void> {

    override fun call(o: Subscriber<in Void>) {
        subscribe(o)
    }

    fun subscribe(subscriber: Subscriber<in Void>) {
        // Throws when called off the main thread, because the click listener must be set there.
        MainThreadSubscription.verifyMainThread()

        val listener = ViewClickListener(subscriber)

        subscriber.add(object : MainThreadSubscription() {
            override fun onUnsubscribe() {
                this@ViewClickOnSubscribe.view.setOnClickListener(null)
            }
        })

        view.setOnClickListener(listener)
    }

    private class ViewClickListener(private val subscriber: Subscriber<in Void>) : View.OnClickListener {
        override fun onClick(v: View) {
            if (!subscriber.isUnsubscribed) {
                subscriber.onNext(null)
            }
        }
    }
}
