/*
 * Pairs a string key with a non-null Parcelable value and has no equality override.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import android.os.Parcelable

class ParcelableEvent(val key: String, val value: Parcelable)
