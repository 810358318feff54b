/*
 * An immutable result that pairs a Status with optional data or an error; the private constructor
 * forces creation through the factories.
 */
package com.bilibili.lib.arch.lifecycle

class Resource<out T> private constructor(
    val status: Status,
    val data: T? = null,
    val error: Throwable? = null
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun <T> loading(data: T? = null): Resource<T> = Resource<T>(Status.LOADING, data)

        @JvmStatic
        @JvmOverloads
        fun <T> success(data: T? = null): Resource<T> = Resource<T>(Status.SUCCESS, data)

        /**
         * Error results always carry null data.
         */
        @JvmStatic
        fun <T> error(error: Throwable): Resource<T> = Resource<T>(Status.ERROR, null, error)
    }
}
