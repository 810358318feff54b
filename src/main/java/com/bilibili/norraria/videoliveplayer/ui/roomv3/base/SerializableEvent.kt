/*
 * Pairs a string key with a non-null Serializable value, mirroring the shape of ParcelableEvent.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import java.io.Serializable

class SerializableEvent(val key: String, val value: Serializable)
