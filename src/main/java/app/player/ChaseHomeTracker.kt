/*
 * Sends one page event with a fixed page id on each call.
 */
package app.player

object ChaseHomeTracker {
  @JvmStatic
  fun reportChaseHomepage() {
    InfoEyesReporter.send(PgcPageEvent(pageId = "pgc_chase_homepage"))
  }
}
