/*
 * Holds an upload result: a status code, an optional error message and the uploaded file's
 * location, with value equality over all three fields.
 */
package com.bilibili.bfs

class BfsResponse(
    @JvmField val code: Int,
    @JvmField val message: String? = null,
    @JvmField val location: String? = null
) {
    /**
     * Computed once at construction; only code 0 counts as success.
     */
    val success: Boolean = (code == 0)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BfsResponse) return false

        if (code != other.code) return false
        if (this.message != other.message) return false
        if (this.location != other.location) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code
        result = 31 * result + (if (message != null) message.hashCode() else 0)
        result = 31 * result + (if (location != null) location.hashCode() else 0)
        return result
    }

    override fun toString(): String {
        return "BfsResponse(code=$code, message=$message, location=$location)"
    }
}
