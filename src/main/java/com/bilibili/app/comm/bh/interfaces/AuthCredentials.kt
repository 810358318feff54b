/*
 * Declares a contract exposing one read-only integer, count.
 */
package com.bilibili.app.comm.bh.interfaces

interface AuthCredentials {
    val count: Int
}
