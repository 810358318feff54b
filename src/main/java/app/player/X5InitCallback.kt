/*
 * Logs the two X5 pre-initialization callbacks under the "webkit_app" tag.
 */
package app.player

import android.util.Log
import com.tencent.smtt.sdk.QbSdk

/**
 * 预初始化回调
 * **/
internal class X5InitCallback : QbSdk.PreInitCallback {
    override fun onViewInitFinished(arg0: Boolean) {
        Log.i("webkit_app", " onViewInitFinished is $arg0")
    }

    override fun onCoreInitFinished() {
        //做x5内核初始化的提示
        Log.i("webkit_app", " onViewInitFinished has Finished")
    }
}
