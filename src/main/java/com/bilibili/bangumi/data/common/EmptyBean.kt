/*
 * Memberless class marked Keep so that code shrinking retains it.
 */
package com.bilibili.bangumi.data.common

import android.support.annotation.Keep

@Keep
class EmptyBean
