/*
 * Callable contract taking an origin plus allow and retain flags.
 */
package com.bilibili.app.comm.bh.interfaces

interface GeolocationCallback {
    operator fun invoke(origin: String?, allow: Boolean, retain: Boolean)
}
