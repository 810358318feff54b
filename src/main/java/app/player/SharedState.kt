/*
 * Two package-wide mutable integers, both starting at -1.
 */
package app.player

var firstValue: Int = -1
var secondValue: Int = -1
