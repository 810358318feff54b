package app

/**
 * The status codes of a room's PK, as the room's PK info and the socket's PK messages carry them;
 * they grow as a PK goes on (a later code for the same PK replaces an earlier one), the four
 * ending codes last.
 */
object PkStatus {
    const val MATCHING = 101
    const val STARTING = 201
    const val PROCESSING = 301
    const val SETTLING = 401
    const val MIC_END = 501
    const val MIC_CANCEL = 502
    const val MATCH_END = 503
    const val MATCH_CANCEL = 504
}
