/*
 * Reports whether a support FragmentManager has saved its state by reading FragmentManagerImpl's
 * private "mStateSaved" boolean through reflection. The field is looked up once in the static
 * initializer. If the class or field is missing, or reading it throws, the result falls back to
 * fm.isDestroyed().
 */
package tv.danmaku.bili.ui.login;

import android.support.v4.app.FragmentManager;

import com.bilibili.commons.ClassLoaderUtils;

import java.lang.reflect.Field;

final class FragmentStateHelper {

    private static Field stateSavedField = null;

    static {

        try {
            stateSavedField = findField(ClassLoaderUtils.forName("android.support.v4.app.FragmentManagerImpl"), "mStateSaved");
        } catch (ClassNotFoundException e) {
        }
    }

    static boolean isStateSaved(FragmentManager fm) {
        if (stateSavedField != null) {
            try {
                return stateSavedField.getBoolean(fm);
            } catch (Exception e) {
            }
        }
        return fm.isDestroyed();
    }

    private static Field findField(Class clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            // Makes the private field readable for getBoolean in isStateSaved.
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
