/*
 * Keeps an atomic count that callers raise and lower, plus two no-op hooks subclasses may
 * override.
 */
package app.player

import java.util.concurrent.atomic.AtomicInteger

open class ReferenceCounter<P> {
  /**
   * Not clamped: decrementing from 0 leaves -1.
   */
  private var count = AtomicInteger(0)

  fun getCount(): Int {
    return count.get()
  }

  fun increment() {
    this.count.incrementAndGet()
  }

  fun decrement() {
    this.count.decrementAndGet()
  }

  open fun onReset() {
    // No-op by default
  }

  open fun onEvent2(event: P) {
    // No-op by default
  }
}
