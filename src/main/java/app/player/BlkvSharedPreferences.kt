/*
 * Internal marker type for SharedPreferences returned by the opener in this package.
 */
package app.player

import android.content.SharedPreferences

internal interface BlkvSharedPreferences : SharedPreferences
