/*
 * Gates code on the app key being "test": runInTest calls the block only in that case and discards
 * its result.
 */
package app.player

import com.bilibili.api.BiliConfig

object TestBuildUtils {
    fun <T> runInTest(invoke: () -> T) {
        if ("test" == BiliConfig.getAppKey()) {
            invoke()
        }
    }

    fun isTestBuild(): Boolean = "test" == BiliConfig.getAppKey()
}
