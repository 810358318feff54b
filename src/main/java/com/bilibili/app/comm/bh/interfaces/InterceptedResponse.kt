/*
 * Holds the parts of an HTTP-style response: MIME type, encoding, body stream, status code, reason
 * phrase and headers. Only responseHeaders has a public setter; the other fields change through
 * the constructors or through setStatusCodeAndReasonPhrase, which subclasses may override.
 */
package com.bilibili.app.comm.bh.interfaces

import java.io.InputStream

open class InterceptedResponse {

    /**
     * Stays 0, with reasonPhrase null, when either shorter constructor is used and the setter is
     * never called.
     */
    var statusCode = 0
        private set
    var reasonPhrase: String? = null
        private set
    var responseHeaders: Map<String, String>? = null
    var mimeType: String? = null
        private set
    var encoding: String? = null
        private set
    var data: InputStream? = null
        private set

    constructor()

    constructor(mimeType: String?, encoding: String?, data: InputStream?) {
        this.mimeType = mimeType
        this.encoding = encoding
        this.data = data
    }

    /**
     * Status goes through the open setter rather than direct assignment, so a subclass override
     * also handles the constructor's values.
     */
    constructor(mimeType: String?, encoding: String?, statusCode: Int, reasonPhrase: String, responseHeaders: Map<String, String>?, data: InputStream?) : this(mimeType, encoding, data) {
        setStatusCodeAndReasonPhrase(statusCode, reasonPhrase)
        this.responseHeaders = responseHeaders
    }

    open fun setStatusCodeAndReasonPhrase(statusCode: Int, reasonPhrase: String) {
        this.statusCode = statusCode
        this.reasonPhrase = reasonPhrase
    }
}
