/*
 * Holds one page-view event name together with the parameter map parsed for it.
 */
package app.player

data class PvInfo(val eventId: String, val paramsMap: Map<String, Any>)
