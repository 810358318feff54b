package app.player

import com.bilibili.api.BiliConfig

/**
 * 测试环境
 */
object TestEnvironment {
    /**
     * 是否测试环境
     */
    val isTestEnvironment: Boolean
        get() = "test_bangumi" == BiliConfig.getAppKey() || "test" == BiliConfig.getAppKey()
}
