/*
 * The stage of a Resource: loading, finished with data, or failed.
 */
package com.bilibili.lib.arch.lifecycle

enum class Status {
    LOADING,
    SUCCESS,
    ERROR
}
