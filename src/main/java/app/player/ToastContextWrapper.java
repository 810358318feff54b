package app.player;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.WindowManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The context a toast is made with on Android 7.1: its window manager drops the BadTokenException
 * that a toast whose window token has gone throws when it is shown late.
 */
public class ToastContextWrapper extends ContextWrapper {

    public ToastContextWrapper(Context base) {
        super(base);
    }

    @Override
    public Context getApplicationContext() {
        return new ToastContextWrapper(getBaseContext().getApplicationContext());
    }

    @Override
    public Object getSystemService(String name) {
        final Object service = super.getSystemService(name);
        if (!Context.WINDOW_SERVICE.equals(name) || !(service instanceof WindowManager)) {
            return service;
        }
        return Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class<?>[]{WindowManager.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        try {
                            return method.invoke(service, args);
                        } catch (InvocationTargetException e) {
                            if (e.getCause() instanceof WindowManager.BadTokenException) {
                                return null;
                            }
                            throw e.getCause();
                        }
                    }
                });
    }
}
