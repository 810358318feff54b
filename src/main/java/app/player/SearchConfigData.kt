package app.player

/**
 * Search filter values: page, duration, tid and order, each defaulting to zero or empty.
 */
data class SearchConfigData(val page: Int = 0, val duration: Int = 0, val tid: Int = 0, val order: String? = "")
