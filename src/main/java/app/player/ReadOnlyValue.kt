/*
 * Marks an ObservableValue that a tap in PlayerInfoAdapter leaves unchanged.
 */
package app.player

abstract class ReadOnlyValue<T> : ObservableValue<T>()
