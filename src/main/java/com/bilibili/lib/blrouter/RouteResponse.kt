/*
 * Reports the outcome of routing a RouteRequest as a result code, the request itself and a message
 * that defaults to the code's name.
 */
package com.bilibili.lib.blrouter

class RouteResponse(val code: Code, val request: RouteRequest, val message: String = code.name) {
    fun isOk() = code == Code.OK

    /**
     * Same check as isOk, under another name.
     */
    fun isSuccess() = isOk()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is RouteResponse) return false

        // Responses are equal only when code, request and message all match; hashCode combines the
        // same three fields.
        if (code != other.code) return false
        if (request != other.request) return false
        if (message != other.message) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + request.hashCode()
        result = 31 * result + message.hashCode()
        return result
    }

    override fun toString(): String {
        return "RouteResponse(code=$code, request=$request, message=$message)"
    }

    enum class Code {
        OK, REDIRECT, BAD_REQUEST, UNAUTHORIZED, FORBIDDEN, NOT_FOUND, ERROR
    }
}
