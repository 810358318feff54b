/*
 * Holds a single follow flag, which is false unless set.
 */
package com.bilibili.lib.fasthybrid.uimodule.bean

import android.support.annotation.Keep

@Keep
data class FollowOption(var follow: Boolean = false)
