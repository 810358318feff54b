/*
 * Holds one mutable, nullable tag string; the empty companion allows extensions.
 */
package app.player

class LogTagHolder {

  var value: String? = null

  companion object
}
