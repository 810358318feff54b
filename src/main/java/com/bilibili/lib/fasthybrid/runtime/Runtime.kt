/*
 * Defines the contract for a mini app runtime that loads an app package, builds its native view
 * and exposes its bridge, page configs and event stream. Its progress is a RuntimeState held
 * through StateHolder, so currentState and stateObservable report it; open initializes the
 * runtime, while destroy and release tear it down.
 */
package com.bilibili.lib.fasthybrid.runtime

import android.content.Context
import android.view.View
import com.bilibili.lib.fasthybrid.JumpParam
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.packages.SAPageConfig
import com.bilibili.lib.fasthybrid.runtime.bridge.LifecycleEventOptions
import com.bilibili.lib.fasthybrid.runtime.bridge.MessageReceiver
import rx.Observable
import rx.Single

interface Runtime<V : View> : StateHolder<Runtime.RuntimeState> {
    /**
     * order ranks the normal lifecycle from 0 (Idle) to 5 (Destroyed); Err uses -1 and Empty uses
     * -2.
     */
    sealed class RuntimeState(val order: Int) {
        /**
         * A positive result means this state lies later than the given one:
         * RunningState.compareOrder(LoadedState) is 3 - 2 = 1, and Err and Empty rank below
         * IdleState.
         */
        fun compareOrder(state: RuntimeState):Int{
            return order-state.order
        }
        companion object {
            fun fromOrder(order:Int):RuntimeState {
                // Only orders 0 to 5 map back; anything else, including -1 and -2, gives a new
                // Err, so fromOrder(-2) does not return Empty.
                return when (order) {
                    IdleState.order -> IdleState
                    LoadingState.order -> LoadingState
                    LoadedState.order -> LoadedState
                    RunningState.order -> RunningState
                    PausedState.order -> PausedState
                    DestroyedState.order -> DestroyedState
                    else -> Err(Throwable("fake throwable by Runtime.RuntimeState.fromOrder"))
                }
            }
        }

        object IdleState : RuntimeState(0)
        object LoadingState : RuntimeState(1)
        object LoadedState : RuntimeState(2)
        object RunningState : RuntimeState(3)
        object PausedState : RuntimeState(4)
        object DestroyedState : RuntimeState(5)
        /**
         * As a data class, two Err states are equal only when their throwables are equal.
         */
        data class Err(internal val e: Throwable) : RuntimeState(-1) {
            val error: Throwable get() = e
        }
        /** no runtime for the app */
        object Empty : RuntimeState(-2)
    }

    /**
     * Runtime 对外发射的事件
     */
    sealed class RuntimeEvent{
        object OnStart:RuntimeEvent()
        object OnHide:RuntimeEvent()
        /**
         * OnShow and OnPageLoaded carry a nullable page URL, while OnStart and OnHide carry
         * nothing.
         */
        data class OnShow(val pageUrl: String?):RuntimeEvent()
        data class OnPageLoaded(val pageUrl: String?):RuntimeEvent()
    }
    /**
     * 销毁 Runtime
     */
    fun destroy()

    /**
     * 进行资源等释放
     */
    fun release()

    /**
     * 初始化 Runtime
     *  @param appInfo 小程序包相关信息
     *  @param jumpParam 小程序其它一些启动数据
     */
    fun open(appInfo: AppInfo, jumpParam: JumpParam)

    /**
     * 根据[jumpParam]构建相应的本地View
     */
    fun createView(context: Context, jumpParam: JumpParam): Single<V>

    /**
     * 获取消息接收及处理的模块
     */
    fun getBridge(): MessageReceiver

    /**
     * 获取当前运行的小程序包信息
     */
    fun getPackageInfo(): AppPackageInfo?

    /**
     * 获取当前初始化小程序时的的传参信息
     */
    fun getLifecycleOptions():LifecycleEventOptions?

    /**
     * 获取对应的页面的配置
     * @param pagePath 页面路径
     */
    fun getPageConfig(pagePath: String):SAPageConfig?
    /**
     * 观察 Page[pagePath] 的配置
     */
    fun observePageConfig(pagePath: String):Observable<SAPageConfig>
    /**
     * 观察内部生命周期/App消息事件
     */
    fun observeEvents():Observable<RuntimeEvent>
}
