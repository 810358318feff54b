package com.bilibili.okretro;

/** Creates the app's API services; see {@link ServiceGenerator}. */
public final class ServiceFactory {
    private ServiceFactory() {
    }

    public static <T> T create(Class<T> service) {
        return ServiceGenerator.createService(service);
    }

    public static <T> T createService(Class<T> service) {
        return ServiceGenerator.createService(service);
    }
}
