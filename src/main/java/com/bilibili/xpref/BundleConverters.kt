/*
 * Converts between a Bundle and the Map form that SharedPreferences.getAll returns, and between
 * string sets and the ArrayList form a Bundle can carry. toMap turns each ArrayList value back
 * into a HashSet. toBundle goes the other way through putAllInto, which writes each supported
 * value with its typed put call.
 */
package com.bilibili.xpref

import android.os.Bundle
import android.support.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun Bundle?.toMap(): Map<String, Any?> {
    return if (this == null) {
        emptyMap()
    } else {
        val result = HashMap<String, Any?>(size())
        for (key in keySet()) {
            val value = this[key]
            // Any ArrayList value is read back as a set, because string sets travel as string
            // array lists; non-String elements become null entries.
            if (value is ArrayList<*>) {
                // Convert ArrayList<String> to HashSet
                result[key] = value.toHashSet()
            } else {
                result[key] = value
            }
        }
        result
    }
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun ArrayList<*>.toHashSet(): HashSet<String> {
    return HashSet<String?>().apply {
        for (value in this@toHashSet) {
            add(value as? String)
        }
    } as HashSet<String>
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun Set<*>.toArrayList(): ArrayList<String> {
    return ArrayList<String?>().apply {
        for (value in this@toArrayList) {
            add(value as? String)
        }
    } as ArrayList<String>
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun Map<String, Any?>?.toBundle(): Bundle {
    return if (this != null) {
        Bundle(size).also { putAllInto(it, this) }
    } else Bundle.EMPTY
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun putAllInto(bundle: Bundle, map: Map<String, Any?>) {
    for ((key, value) in map) {
        when (value) {
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Float -> bundle.putFloat(key, value)
            is Boolean -> bundle.putBoolean(key, value)
            is String -> bundle.putString(key, value)
            is Set<*> -> bundle.putStringArrayList(key, value.toArrayList())
            // A null value is stored as a null String so that the key is kept. Values of other
            // types fall to the empty else branch and are dropped.
            null -> bundle.putString(key, null)
            else -> {
            }
        }
    }
}
