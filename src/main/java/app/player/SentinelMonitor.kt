/*
 * Builds one shared SentinelClient for the bangumi module when the object is first used. Sample
 * rates and the enable flag come from BangumiHelper.getPgcSentinelConfig, with defaults when that
 * config is absent. Its listener hands events to the SentinelListener base, except inside the
 * bangumi app, where it only logs them. After setup it subscribes to login changes and passes each
 * new user name to the client.
 */
package app.player

import android.util.Log
import android.util.SparseIntArray
import com.bilibili.api.ClientIdStore
import com.bilibili.base.AppHolder
import com.bilibili.base.BiliContext
import com.bilibili.bangumi.data.common.AccountHelper
import com.bilibili.lib.account.subscribe.Topic
import com.bilibili.opd.app.sentinel.RecordInfo
import com.bilibili.opd.app.sentinel.SentinelClient
import com.bilibili.opd.app.sentinel.SentinelConfigBuilder
import com.bilibili.opd.app.sentinel.SentinelFactory
import rx.functions.Action1

/**
 * sentinel 监控工具
 */
object SentinelMonitor {
    val sentinel: SentinelClient

    init {
        val maxFrequency = SparseIntArray()
        var monitorCountSample = 20
        var monitorRateSample = 20
        var durationSample = 20
        var debugSample = 20
        var failSample = 100
        var isEnableSentinel = false

        val obj = BangumiHelper.getPgcSentinelConfig()
        if (obj != null) {
            monitorCountSample = obj.getIntValue("monitorCountSample")
            // A value of 0 from the config falls back to 20, and the other sample fields below
            // follow the same rule.
            if (monitorCountSample == 0) monitorCountSample = 20

            monitorRateSample = obj.getIntValue("monitorRateSample")
            if (monitorRateSample == 0) monitorRateSample = 20

            durationSample = obj.getIntValue("durationSample")
            if (durationSample == 0) durationSample = 20

            debugSample = obj.getIntValue("debugSample")
            if (debugSample == 0) debugSample = 20

            // Sentinel stays disabled unless the config is present and enableSentinel is exactly
            // 1.
            isEnableSentinel = obj.getIntValue("enableSentinel") == 1
        }

        val isDebug = TestEnvironment.isTestEnvironment

        // failSample is never read from the config, so its key always gets 100.
        maxFrequency.put(2, monitorCountSample)
        maxFrequency.put(4, monitorRateSample)
        maxFrequency.put(1, durationSample)
        maxFrequency.put(16, debugSample)
        maxFrequency.put(8, failSample)
        val sentinelConfig: SentinelConfigBuilder = SentinelConfigBuilder.newBuilder()
            .setThreshold(5)
            .setRateMap(maxFrequency)
            .setCallbacks(null, null)
            .build()

        // A null user name becomes an empty string, and the enabled and debug flags come from the
        // values computed above.
        sentinel = SentinelFactory.with(BiliContext.getApplication())
            .setUserId(AccountHelper.getUserName() ?: "")
            .setClientId(ClientIdStore.getClientId())
            .setConfig(sentinelConfig)
            .setModule("bangumi")
            .setEnabled(isEnableSentinel)
            .setDebug(isDebug)
            .setListener(object : SentinelListener(isDebug) {
                override fun onEvent(log: RecordInfo) {
                    // Outside the bangumi app, events go to the SentinelListener base; inside it
                    // they are only logged as event:duration:extras, with an empty extras part
                    // when mExtras is null.
                    if (!BangumiRouter.isBangumiApp(AppHolder.getApplication())) {
                        super.onEvent(log)
                    } else {
                        Log.d("Sentinel", "${log.mEvent}:${log.mDuration}:" + if (log.mExtras == null)
                            ""
                        else
                            log.mExtras.toString())
                    }
                }
            })
            .build()

        // skip(1) ignores the first emitted login state, so only later changes call track with the
        // current user name.
        AccountHelper.observeLoginState()
            .skip(1)
            .subscribe(AccountTopicSubscriber, ErrorIgnorer)

    }

    /**
     * 登录态更新
     */
    object AccountTopicSubscriber : Action1<Topic> {
        override fun call(topic: Topic) {
            sentinel.track(AccountHelper.getUserName() ?: "")
        }
    }

    /**
     * 这里把异常情况忽略
     */
    object ErrorIgnorer : Action1<Throwable?> {
        override fun call(error: Throwable?) {}
    }

}
