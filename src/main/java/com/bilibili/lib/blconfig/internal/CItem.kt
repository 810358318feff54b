/*
 * Holds one serializable config entry made of a diffs map plus md5, url and cv strings.
 */
package com.bilibili.lib.blconfig.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing "d" key decodes to an empty diffs map, while "m", "u" and "v" are required.
 */
@Serializable
internal data class CItem(
        @SerialName("d") val diffs: Map<String, String> = emptyMap(),
        @SerialName("m") val md5: String,
        @SerialName("u") val url: String,
        @SerialName("v") val cv: String
)
