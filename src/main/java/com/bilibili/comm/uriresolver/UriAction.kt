/*
 * Contract for a uri handler: UriResolver asks the matching canHandle variant first, then calls
 * the paired create method.
 */
package com.bilibili.comm.uriresolver

import android.content.Context
import android.content.Intent

interface UriAction {

    fun canHandle(uriResolveInfo: UriResolveInfo): Boolean

    fun canHandleHttp(uriResolveHttpInfo: UriResolveHttpInfo): Boolean

    fun createIntent(context: Context, uriResolveInfo: UriResolveInfo): Intent?

    fun createHttpIntent(context: Context, uriResolveHttpInfo: UriResolveHttpInfo): Intent?
}
