package app.player

/** The base of the events that the live room's socket hands to its listeners. */
abstract class BaseSocketEvent
