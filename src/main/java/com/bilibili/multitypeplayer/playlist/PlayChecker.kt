/*
 * Decides whether an item may be played, either as a Boolean or as a two-value CheckResult.
 */
package com.bilibili.multitypeplayer.playlist

interface PlayChecker<T> {
  enum class CheckResult {
    RESULT_OK, RESULT_FAILED
  }

  fun check(item: T): Boolean

  fun checkResult(item: T): CheckResult
}
