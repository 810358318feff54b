package common

/** One value of a request's Tags. */
class TagValue(private val value: String?) {
    fun get(): String? = value
}
