/*
 * Input for plain uri resolution; UriResolver passes its withPackage flag as biliOnly.
 */
package com.bilibili.comm.uriresolver

import android.net.Uri

data class UriResolveInfo(
    val uri: Uri,
    val biliOnly: Boolean = true
)
