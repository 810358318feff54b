/*
 * LiveData that delivers each set value at most once. setValue raises a pending flag, and the
 * wrapped observer forwards a change only if it can clear that flag.
 */
package app.player

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.support.annotation.MainThread
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent2<T> : MutableLiveData<T>() {
  private val pending = AtomicBoolean(false)

  @MainThread
  override fun observe(owner: LifecycleOwner, observer: Observer<T>) {

    // With several observers, the first one notified clears the flag and the others skip the
    // change.
    if (hasObservers()) {
      Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.")
    }

    // Wrap the observer so each set value is delivered only once
    super.observe(owner, object : Observer<T> {
      override fun onChanged(t: T?) {
        // A value redelivered on a lifecycle restart finds the flag false and is dropped.
        if (pending.compareAndSet(true, false)) {
          observer.onChanged(t)
        }
      }
    })
  }

  @MainThread
  override fun setValue(value: T?) {
    // The flag must be set before super.setValue, which notifies observers synchronously.
    pending.set(true)
    super.setValue(value)
  }

  companion object
}
