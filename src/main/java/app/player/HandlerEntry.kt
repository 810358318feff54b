/*
 * Pairs a VideoPlayHandler with an integer index; both are read-only.
 */
package app.player

class HandlerEntry(val index: Int, val handler: VideoPlayHandler)
