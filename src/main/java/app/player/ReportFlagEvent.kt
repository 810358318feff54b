package app.player

/** Posted on the event bus when the screen stream's report flag is handed on. */
class ReportFlagEvent(val reportFlag: Boolean)
