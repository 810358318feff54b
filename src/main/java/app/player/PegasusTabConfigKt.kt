/*
 * Maps an integer page type to fixed numeric codes, ids and a title string, using a separate when
 * table in each method. Types 0 and 1 share codes, and types 4 and 42 share every code but their
 * title. Unlisted types fall back to 0, null or the recommend title.
 */
package app.player

object PegasusTabConfigKt {

    @JvmStatic
    fun getFirstCode(type: Int): Int = when (type) {
        0, 1 -> 146
        3 -> 149
        4, 42 -> 170
        else -> 0
    }

    @JvmStatic
    fun getSecondCode(type: Int): Int = when (type) {
        0, 1 -> 49
        3 -> 148
        4, 42 -> 171
        else -> 0
    }

    @JvmStatic
    fun getThirdCode(type: Int): Int = when (type) {
        0, 1 -> 76
        2 -> 86
        3 -> 96
        4, 42 -> 116
        32 -> 416
        else -> 0
    }

    @JvmStatic
    fun getModuleId(type: Int): String? = when (type) {
        1 -> "21"
        3 -> "39"
        else -> null
    }


    @JvmStatic
    fun getTrackingId(type: Int): Int = when (type) {
        1 -> 29000
        2 -> 29002
        3 -> 29003
        else -> 0
    }

    @JvmStatic
    fun getReportId(type: Int): String? {
        val id = when (type) {
            0, 1 -> 761
            2 -> 861
            3 -> 961
            4, 42 -> 111
            32 -> 4161
            else -> 0
        }
        // The id becomes a string only when it is positive. For example, type 32 gives "4161",
        // while type 5 falls through to 0 and gives null.
        return if (id > 0) {
            "$id"
        } else {
            null
        }
    }

    @JvmStatic
    fun getSourceType(type: Int): String? {
        // Type 0 is absent here, so it returns null, whereas getReportId maps 0 to "761".
        val id = when (type) {
            1 -> 7
            2 -> 73
            3 -> 9
            4, 42 -> 10
            32 -> 41
            else -> 0
        }
        return if (id > 0) {
            "$id"
        } else {
            null
        }
    }

    @JvmStatic
    fun getTitle(type: Int): String = when (type) {
        1 -> getStringOrDefault(AppResources4.StringIds.pegasus_index_recommend)
        3 -> getStringOrDefault(AppResources4.StringIds.pegasus_index_channel)
        4 -> getStringOrDefault(AppResources4.StringIds.pegasus_index_hot)
        42 -> getStringOrDefault(AppResources4.StringIds.pegasus_hot_page)
        else -> getStringOrDefault(AppResources4.StringIds.pegasus_index_recommend)
    }
}
