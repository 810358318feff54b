/*
 * Carries a failed app-info fetch: the client id and its throwable, with value equality over both
 * fields.
 */
package com.bilibili.lib.fasthybrid.packages.config

/**
 * Error notifications
 */
class InfoError(val clientID: String, val t: Throwable) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InfoError) return false

        if (clientID != other.clientID) return false
        // Throwables usually compare by identity, so two errors are equal only when they hold the
        // same exception object.
        if (t != other.t) return false

        return true
    }

    override fun hashCode(): Int {
        var result = clientID.hashCode()
        result = 31 * result + t.hashCode()
        return result
    }

    override fun toString(): String {
        return "InfoError(clientID=$clientID, t=$t)"
    }
}
