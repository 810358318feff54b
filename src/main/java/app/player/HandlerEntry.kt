package app.player

/**
 * Pairs a handler with its index. Both are fixed at construction.
 */
internal class HandlerEntry(val index: Int, val handler: VideoPlayHandler)
