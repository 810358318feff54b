/*
 * Tests a Long's lowest bit, returning true for odd values.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.home

object ParityChecker {

  fun isOdd(value: Long): Boolean {

    return 1L and value != 0L
  }
}
