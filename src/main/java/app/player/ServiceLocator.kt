/*
 * Creates API service instances by delegating to ServiceGenerator.createService.
 */
package app.player

import com.bilibili.okretro.ServiceGenerator

object ServiceLocator {

    @JvmStatic
    fun <T> getService(serviceClass: Class<T>): T {
        return ServiceGenerator.createService(serviceClass)
    }
}
