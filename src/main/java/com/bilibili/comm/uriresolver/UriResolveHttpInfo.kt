/*
 * Input for the http-specific checks and intent creation of UriAction.
 */
package com.bilibili.comm.uriresolver

import android.net.Uri

data class UriResolveHttpInfo(
    val uri: Uri
)
