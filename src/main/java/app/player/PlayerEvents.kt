/*
 * Player start, progress, pause, resume and stop callbacks, each defaulting to empty.
 */
package app.player

interface PlayerEvents {
  fun onStart() {}

  fun onProgress(position: Int, duration: Int, buffer: Int) {}

  fun onPause() {}

  fun onResume() {}

  fun onStop() {}
}
