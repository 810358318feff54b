/*
 * Holds a map from string keys to sets of WebLifecycleBase subclasses and hands it out through a
 * getter, which returns null until the field is assigned.
 */
package com.bilibili.lib.ui.webview2;

import java.util.Map;
import java.util.Set;

class WebClientRegistry {
    private Map<String, Set<Class<? extends WebLifecycle.WebLifecycleBase>>> clientClasses;

    public Map<String, Set<Class<? extends WebLifecycle.WebLifecycleBase>>> getClientClasses() {
        return clientClasses;
    }
}
