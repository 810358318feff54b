/*
 * Tells whether a support FragmentManager has saved its state by reading the private "mStateSaved"
 * field of FragmentManagerImpl through reflection, looked up once at class load. When the class or
 * field is missing, or reading it fails, it falls back to isDestroyed.
 */
package com.bilibili.column.helper;

import android.support.v4.app.FragmentManager;

import com.bilibili.commons.ClassLoaderUtils;

import java.lang.reflect.Field;

public final class FragmentStateHelper {

    static Field stateSavedField = null;
    static Field curStateField = null;

    static Field fieldSlotC = null;
    static Field fieldSlotD = null;
    static Field fieldSlotE = null;
    static Field fieldSlotF = null;

    static {
        Class<?> fmaClass;
        try {
            fmaClass = ClassLoaderUtils.loadClass("android.support.v4.app.FragmentManagerImpl");
            stateSavedField = findDeclaredField(fmaClass, "mStateSaved");
            curStateField = findDeclaredField(fmaClass, "mCurState");
        } catch (ClassNotFoundException e) {
        }
    }

    public static boolean isStateSaved(FragmentManager fragmentManager) {
        boolean result = false;
        if (stateSavedField != null) {
            try {
                // getBoolean throws, and so triggers the fallback, when the manager isn't a
                // FragmentManagerImpl instance.
                result = (boolean) stateSavedField.getBoolean(fragmentManager);
            } catch (Exception e) {
                result = fragmentManager.isDestroyed();
            }
        } else {
            result = fragmentManager.isDestroyed();
        }
        return result;
    }

    private static Field findDeclaredField(Class clazz, String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            // Makes the private field readable; a missing field name gives null instead of an
            // exception.
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            return null;
        }

    }

}
