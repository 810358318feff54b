/*
 * Converts between numbers and strings without throwing: each method catches any exception and
 * returns 0 or an empty string instead.
 */
package app.player

object ParseUtils {

    @JvmStatic
    fun intToString(i: Int): String {
        var str = ""
        try {
            str = i.toString()
            return str
        } catch (e: Exception) {
            return str
        }
    }

    @JvmStatic
    fun stringToLong(str: String): Long {
        // Input that does not parse, such as "12a", "" or a value past Long range, yields 0, which
        // looks the same as a real "0".
        var j: Long = 0
        try {
            j = java.lang.Long.parseLong(str)
            return j
        } catch (e: Exception) {
            return j
        }
    }

    @JvmStatic
    fun stringToInt(str: String): Int {
        // A value past Int range, e.g. "3000000000", lands in the catch and returns 0.
        var i = 0
        try {
            i = Integer.parseInt(str)
            return i
        } catch (e: Exception) {
            return i
        }
    }

    @JvmStatic
    fun longToString(j: Long): String {
        var str = ""
        try {
            str = java.lang.Long.toString(j)
            return str
        } catch (e: Exception) {
            return str
        }
    }
}
