package app.player

object ServiceLocator {

    /**
     * JvmStatic lets Java callers use getService as a static method.
     */
    @JvmStatic
    fun <T> getService(serviceClass: Class<T>): T {
        return ApiServiceFactory2.create(serviceClass)
    }
}
