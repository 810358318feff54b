package app.player

/**
 * What a LiveTask hands its callback; each kind of task has its own.
 */
internal abstract class TaskResult
