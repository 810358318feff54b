package app.player

/**
 * The observer that a module's start sets on ObserverHolder; this one overrides nothing of
 * Observer2.
 */
interface StateObserver : Observer2
