package app.player

import android.support.annotation.CheckResult
import android.view.View
import com.facebook.common.internal.Preconditions
import rx.Observable

/** Observable factory for view click events.  */
object ViewClicks {
    /**
     * Create an observable of click events on `view`.
     *
     *
     * *Warning:* The created observable keeps a strong reference to `view`. Unsubscribe
     * to free this reference.
     *
     * @param view the view to observe clicks for
     * @see View.OnClickListener
     */
    @CheckResult
    fun clicks(view: View): Observable<Void> {
        // Fails at once with "view == null" instead of at subscribe time.
        Preconditions.checkNotNull(view, "view == null", *arrayOfNulls<Any>(0))
        return Observable.create(ViewClickOnSubscribe(view))
    }
}
