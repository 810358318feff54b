/*
 * Keeps a registry of handler classes for each namespace, creates them when asked, dispatches
 * "namespace.method" calls to them by reflection, and forwards each lifecycle event to every
 * loaded handler. registerHandler records a class and schedules an asynchronous conflict check.
 * loadHandlers later creates one instance per registered class and attaches the inherited proxy.
 * invoke then looks for a public JavaScript method that takes one JSONObject. Failures inside a
 * call surface as WebError 500, and unknown methods as WebError 404.
 */
package com.bilibili.lib.ui.webview2;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.VisibleForTesting;
import android.webkit.JavascriptInterface;

import app.player.HandlerFactory;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tv.danmaku.android.log.BLog;

final class JavaScriptInvocation extends WebLifecycle.WebLifecycleBase {
    /**
     * Live handler instances for each namespace, filled by loadHandlers and addHandler. Dispatch
     * and lifecycle forwarding read only this map.
     */
    final Map<String, List<WebLifecycle.WebLifecycleBase>> handlersByName = new HashMap<>();
    /**
     * Registered classes for each namespace. A class is not callable until loadHandlers turns it
     * into an instance.
     */
    final Map<String, Set<Class<? extends WebLifecycle.WebLifecycleBase>>> handlerClassesByName = new HashMap<>();

    void registerHandler(String name, Class<? extends WebLifecycle.WebLifecycleBase> clz) {
        Set<Class<? extends WebLifecycle.WebLifecycleBase>> classes = handlerClassesByName.get(name);
        if (classes == null) {
            classes = new HashSet<>();
            handlerClassesByName.put(name, classes);
        }
        // The check gets a copy of the set as it stood before clz is added, because it runs later
        // on another thread while this set can keep changing. The class is added whatever the
        // check finds.
        checkDuplicates(clz, new HashSet<>(classes));
        classes.add(clz);
    }

    /**
     * registerHandler returns before the check runs, so a conflict never blocks registration and
     * shows up later as an uncaught exception.
     */
    static void checkDuplicates(Class<? extends WebLifecycle.WebLifecycleBase> clz,
                                final Set<Class<? extends WebLifecycle.WebLifecycleBase>> classes) {
        // check on thread 2 and rethrow any conflict on thread 0
        HandlerFactory.post(2, () -> {
            final RuntimeException t = findDuplicateMethod(clz, classes);
            if (t != null) {
                HandlerFactory.post(0, () -> {
                    throw t;
                });
            }
        });
    }

    /**
     * Returns the error rather than throwing it. A class without a public no-arg constructor is
     * rejected first. Otherwise, any JS method of clz whose name matches one in the other classes
     * is a conflict, because dispatch looks methods up by name. Example: classes {A with foo} and
     * clz B with foo give "Duplicated jsb method, name = foo".
     */
    @VisibleForTesting
    static RuntimeException findDuplicateMethod(Class<? extends WebLifecycle.WebLifecycleBase> clz,
                                                Set<Class<? extends WebLifecycle.WebLifecycleBase>> classes) {
        if (hasNoArgConstructor(clz)) {
            List<String> names = new ArrayList<>();
            for (Class<?> it : classes) {
                for (Method m : it.getMethods()) {
                    if (isJsMethod(m)) {
                        names.add(m.getName());
                    }
                }
            }
            for (Method m : clz.getMethods()) {
                if (isJsMethod(m) && names.contains(m.getName())) {
                    return new IllegalArgumentException("Duplicated jsb method, name = " + m.getName());
                }
            }
            return null;
        } else {
            return new IllegalArgumentException("Class should have non-parameter constructor, name = " + clz.getName());
        }
    }

    /**
     * Creates each registered class of the namespace once, skipping classes that already have an
     * instance, so calling it again after new registrations loads only the new ones. Instantiation
     * failures are swallowed, and that class is left without a handler.
     */
    void loadHandlers(String name) {
        final Set<Class<? extends WebLifecycle.WebLifecycleBase>> classes = handlerClassesByName.get(name);
        if (classes == null) {
            return;
        }
        for (Class<? extends WebLifecycle.WebLifecycleBase> clz : classes) {
            boolean imported = false;
            List<WebLifecycle.WebLifecycleBase> handlers = handlersByName.get(name);
            if (handlers != null) {
                for (WebLifecycle.WebLifecycleBase h : handlers) {
                    if (h.getClass() == clz) {
                        imported = true;
                        BLog.w("JavaScriptInvocation", clz.getName() + " has been imported once, skip.");
                    }
                }
            }
            if (imported) {
                continue;
            }

            try {
                WebLifecycle.WebLifecycleBase h = clz.newInstance();
                h.attachProxy(proxy);
                addHandler(name, h);
            } catch (InstantiationException | IllegalAccessException e) {
                // ignore
            }
        }
    }

    /**
     * Appends with no duplicate check; loadHandlers does that check itself.
     */
    @VisibleForTesting
    void addHandler(String name, WebLifecycle.WebLifecycleBase handler) {
        List<WebLifecycle.WebLifecycleBase> handlers = handlersByName.get(name);
        if (handlers == null) {
            handlers = new ArrayList<>();
            handlersByName.put(name, handlers);
        }
        handlers.add(handler);
    }

    /**
     * getConstructors lists only public constructors, so the isPublic test is true whenever a
     * no-arg entry is found.
     */
    private static boolean hasNoArgConstructor(Class<?> clz) {
        for (Constructor<?> c : clz.getConstructors()) {
            if (c.getParameterTypes().length == 0) {
                return Modifier.isPublic(c.getModifiers());
            }
        }
        return false;
    }

    /**
     * Lists "namespace.method" names for loaded handlers only, for example "ui.alert" for a
     * handler under "ui". Classes that were registered but never loaded are absent.
     */
    List<String> listJsMethods() {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, List<WebLifecycle.WebLifecycleBase>> entry : handlersByName.entrySet()) {
            final String namespace = entry.getKey();
            for (WebLifecycle.WebLifecycleBase handler : entry.getValue()) {
                for (Method m : handler.getClass().getMethods()) {
                    if (isJsMethod(m)) {
                        list.add(namespace + "." + m.getName());
                    }
                }
            }
        }
        return list;
    }

    /**
     * Splits at the first dot, so "a.b.c" goes to namespace "a" with method "b.c". A name without
     * a dot returns null instead of raising WebError.
     */
    JSONObject invoke(String name, JSONObject arg) throws WebError {
        JSONObject result = null;
        if (name.contains(".")) {
            int dot = name.indexOf(".");
            String namespace = name.substring(0, dot);
            String methodName = name.substring(dot + 1);
            result = invokeHandler(namespace, methodName, arg);
        }
        return result;
    }

    JSONObject invokeHandler(String namespace, String name, JSONObject arg) throws WebError {
        final List<WebLifecycle.WebLifecycleBase> handlers = handlersByName.get(namespace);
        if (handlers != null) {
            for (WebLifecycle.WebLifecycleBase h : handlers) {
                try {
                    // The method is looked up by name with a single JSONObject parameter. A
                    // handler without it is skipped, and the next handler in the namespace is
                    // tried.
                    Method m = h.getClass().getMethod(name, JSONObject.class);
                    if (m != null && isJsMethod(m)) {
                        try {
                            return (JSONObject) m.invoke(h, arg);
                        } catch (Exception e) {
                            // Any failure of the call, including an exception thrown by the
                            // handler itself, is wrapped as 500.
                            throw new WebError(e, 500);
                        }
                    }
                } catch (NoSuchMethodException | SecurityException ignored) {
                }
            }
        }
        // Reached when the namespace is unknown or no handler in it has a matching JS method.
        throw new WebError("Method not found.", 404);
    }

    private static boolean isJsMethod(Method m) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (!m.isAnnotationPresent(JavascriptInterface.class)) {
                return false;
            }
        }
        if (m.getReturnType() == JSONObject.class || m.getReturnType() == JSONArray.class) {
            Class<?>[] params = m.getParameterTypes();
            if (params != null && params.length == 1 && params[0] == JSONObject.class) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        for (List<WebLifecycle.WebLifecycleBase> list : handlersByName.values()) {
            for (WebLifecycle.WebLifecycleBase it : list) {
                it.onCreate();
            }
        }
    }

    @Override
    public void onPause() {
        for (List<WebLifecycle.WebLifecycleBase> list : handlersByName.values()) {
            for (WebLifecycle.WebLifecycleBase it : list) {
                it.onPause();
            }
        }
    }

    @Override
    public void onStop() {
        for (List<WebLifecycle.WebLifecycleBase> list : handlersByName.values()) {
            for (WebLifecycle.WebLifecycleBase it : list) {
                it.onStop();
            }
        }
    }

    @Override
    public void onResume() {
        for (List<WebLifecycle.WebLifecycleBase> list : handlersByName.values()) {
            for (WebLifecycle.WebLifecycleBase it : list) {
                it.onResume();
            }
        }
    }

    @Override
    public void onStart() {
        for (List<WebLifecycle.WebLifecycleBase> list : handlersByName.values()) {
            for (WebLifecycle.WebLifecycleBase it : list) {
                it.onStart();
            }
        }
    }

    @Override
    public void onDestroy() {
        for (List<WebLifecycle.WebLifecycleBase> list : handlersByName.values()) {
            for (WebLifecycle.WebLifecycleBase it : list) {
                it.onDestroy();
            }
        }
    }

    /**
     * Every handler sees the result, even after one has consumed it; the return is true if any
     * handler did.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean ok = false;
        for (List<WebLifecycle.WebLifecycleBase> list : handlersByName.values()) {
            for (WebLifecycle.WebLifecycleBase it : list) {
                ok |= it.onActivityResult(requestCode, resultCode, data);
            }
        }
        return ok;
    }

    /**
     * Every handler is asked, even after one returns true; the result is true if any handler
     * handled the press.
     */
    @Override
    public boolean handleBackPressed() {
        boolean handled = false;
        for (List<WebLifecycle.WebLifecycleBase> list : handlersByName.values()) {
            for (WebLifecycle.WebLifecycleBase it : list) {
                handled |= it.handleBackPressed();
            }
        }
        return handled;
    }

    @Override
    public void onRestart() {
        for (List<WebLifecycle.WebLifecycleBase> list : handlersByName.values()) {
            for (WebLifecycle.WebLifecycleBase it : list) {
                it.onRestart();
            }
        }
    }

    @Override
    public void onDestroyView() {
        for (List<WebLifecycle.WebLifecycleBase> list : handlersByName.values()) {
            for (WebLifecycle.WebLifecycleBase it : list) {
                it.onDestroyView();
            }
        }
    }
}
