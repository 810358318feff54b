/*
 * Holds one process-wide list of strings, created lazily with double-checked locking on the class;
 * items may repeat, and membership is tested with equals.
 */
package com.bilibili.biligame.helper;

import java.util.ArrayList;
import java.util.List;

public class StringListSingleton {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile StringListSingleton instance;
    private List<String> items;

    public static StringListSingleton getInstance() {
        if (instance == null) {
            synchronized (StringListSingleton.class) {
                if (instance == null) {
                    instance = new StringListSingleton();
                }
            }
        }
        return instance;
    }

    private StringListSingleton(){
        if (items == null) {
            items = new ArrayList<>();
        }
    }

    public void addItem(String s) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(s); // 此处只添加，不去重
    }

    public boolean containsItem(String s) {
        return items == null ? false : items.contains(s);
    }

    /**
     * Drops only the static reference: callers that still hold this object keep its list, and the
     * next getInstance builds a fresh, empty one.
     */
    public void clearInstance() {
        instance = null;
    }
}
