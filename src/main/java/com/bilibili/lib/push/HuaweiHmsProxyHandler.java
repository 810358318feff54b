/*
 * Bridges the HMS agent's client-connect callback to a typed listener using reflection alone.
 * registerConnectCallback loads the callback interface and the client manager by name, creates a
 * dynamic proxy handled by this class, and registers it on the manager's INST instance. When the
 * proxy receives onConnect with an Integer and a HuaweiApiClient, invoke passes both to
 * ConnectListener2. Reflection and listener failures are logged and swallowed, so without the
 * agent classes the listener never fires.
 */
package com.bilibili.lib.push;

import android.support.annotation.Nullable;

import com.huawei.hms.api.HuaweiApiClient;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

class HuaweiHmsProxyHandler implements InvocationHandler {

    private ConnectListener2 listener;

    private HuaweiHmsProxyHandler(ConnectListener2 listener) {
        this.listener = listener;
    }

    @Override
    @Nullable
    public Object invoke(Object proxy, Method method, Object[] args) {
        try {
            // Any other method, or onConnect with other arguments, is ignored and returns null.
            if (method.getName().equals("onConnect") && args.length == 2 &&
                    args[0] instanceof Integer && args[1] instanceof HuaweiApiClient) {

                PushLogger.i("HuaweiHmsProxyHandler", "HuaweiHmsProxyHandler onConnect called");
                listener.onConnected((int) args[0], (HuaweiApiClient) args[1]);
            }
        } catch (Exception e) {
            PushLogger.e("HuaweiHmsProxyHandler", e.getMessage());
        }
        return null;
    }

    static void registerConnectCallback(ConnectListener2 listener) {
        try {
            Class<?> callbackInterface =
                    Class.forName("com.huawei.android.hms.agent.common.IClientConnectCallback");

            ClassLoader loader = callbackInterface.getClassLoader();
            Object callback = Proxy.newProxyInstance(loader, new Class[]{callbackInterface},
                    new HuaweiHmsProxyHandler(listener));

            Class<?> apiClientMgr = Class.forName("com.huawei.android.hms.agent.common.ApiClientMgr");
            Object mgr = apiClientMgr.getField("INST").get(null);
            apiClientMgr.getMethod("registerClientConnect", callbackInterface).invoke(mgr, callback);
        } catch (Exception e) {
            PushLogger.e("HuaweiHmsProxyHandler", e.getMessage());
        }
    }

    interface ConnectListener2 {
        void onConnected(int retCode, HuaweiApiClient client);
    }
}
