/*
 * Wraps a single preference value into a one-entry Bundle under the "$xpref.ret" key, and reads a
 * string set back out of such a Bundle. A null value gives a null Bundle rather than an empty one.
 * A set is carried as a String ArrayList, because that is the list type a Bundle stores.
 */
package com.bilibili.xpref

import android.os.Bundle
import android.support.annotation.RestrictTo
import kotlin.collections.toHashSet

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun Bundle?.getStringSet(default: Set<String>?): Set<String>? {
    // Falls back to default when the Bundle is null or holds no list under that key; otherwise the
    // result is a new HashSet.
    return this?.getStringArrayList("\$xpref.ret")?.toHashSet() ?: default
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun Set<*>?.toBundle(): Bundle? {
    return if (this != null) {
        Bundle(1).also { it.putStringArrayList("\$xpref.ret", toArrayList()) }
    } else null
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun Boolean?.toBundle(): Bundle? {
    return if (this != null) {
        Bundle(1).also { it.putBoolean("\$xpref.ret", this) }
    } else null
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun String?.toBundle(): Bundle? {
    return if (this != null) {
        Bundle(1).also { it.putString("\$xpref.ret", this) }
    } else null
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun Float?.toBundle(): Bundle? {
    return if (this != null) {
        Bundle(1).also { it.putFloat("\$xpref.ret", this) }
    } else null
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun Long?.toBundle(): Bundle? {
    return if (this != null) {
        Bundle(1).also { it.putLong("\$xpref.ret", this) }
    } else null
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun Int?.toBundle(): Bundle? {
    return if (this != null) {
        Bundle(1).also { it.putInt("\$xpref.ret", this) }
    } else null
}
