/*
 * Base UriAction that accepts every uri for both plain and http resolution.
 */
package com.bilibili.comm.uriresolver

abstract class AbstractUriAction : UriAction {
    override fun canHandle(uriResolveInfo: UriResolveInfo): Boolean {
        return true
    }

    override fun canHandleHttp(uriResolveHttpInfo: UriResolveHttpInfo): Boolean {
        return true
    }
}
