/*
 * Describes one navigation request as a value built through Builder, whose fields are read once
 * when the request is constructed. Callers set fields on Builder and then call build; reassigning
 * builder fields afterwards does not change a request already built. The class also declares
 * Parcelable support through its CREATOR companion.
 */
package com.bilibili.lib.blrouter

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

class RouteRequest private constructor(builder: Builder) : Parcelable {
    val uniformUri: Uri by lazy { TODO() }
    val uri = builder.uri
    val data = builder.data
    val animIn = builder.animIn
    val animOut = builder.animOut
    val requestCode = builder.requestCode
    val flags = builder.flags
    val preIntent = builder.preIntent
    val bundle = builder.bundle
    val extras = builder.extras
    val props: Bundle? = builder.props
    /**
     * Copied into a new array and wrapped as a fixed-size list, so later changes to the list given
     * to setRuntimes do not reach this request.
     */
    val runtimes = builder.runtimes.toTypedArray().asList()

    override fun describeContents() = 0

    /**
     * uri, bundle and runtimes are left out of this text.
     */
    override fun toString() = "RouteRequest(data=$data, animIn=$animIn" +
            ", animOut=$animOut, requestCode=$requestCode" +
            ", flags=$flags, preIntent=$preIntent" +
            ", extras=$extras, props=$props)"

    class Builder(targetUri: Uri) {
        internal var uri: Uri = targetUri
        internal var data: Uri? = null
        internal var animIn: Int = 0
        internal var animOut: Int = 0
        internal var requestCode: Int = -1
        internal var flags: Int = 0
        internal var preIntent: Intent? = null
        internal var bundle: Bundle? = null
        internal var extras: Bundle? = null
        internal var props: Bundle? = null
        /**
         * Unless setRuntimes is called, a request targets the NATIVE and WEB runtimes.
         */
        internal var runtimes: List<Runtime> = mutableListOf(Runtime.NATIVE, Runtime.WEB)

        fun setRequestCode(requestCode: Int): Builder {
            this.requestCode = requestCode
            return this
        }

        fun setPreIntent(preIntent: Intent): Builder {
            this.preIntent = preIntent
            return this
        }

        fun setRuntimes(runtime: List<Runtime>): Builder {
            this.runtimes = runtime
            return this
        }

        fun build() = RouteRequest(this)
    }

    companion object CREATOR : Parcelable.Creator<RouteRequest> {
        override fun createFromParcel(parcel: Parcel): RouteRequest {
            TODO()
        }

        /**
         * Returns an array of nulls of the given length for the Parcelable machinery to fill.
         */
        override fun newArray(size: Int): Array<RouteRequest?> = arrayOfNulls(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        TODO()
    }


}
