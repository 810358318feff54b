package app.player;

import android.support.annotation.NonNull;

import com.bilibili.commons.StringUtils;

import java.lang.reflect.Method;

/**
 * Gives access to the system properties store.
 * The system properties store contains a list of string key-value pairs.
 */
public class SystemProperties {
    private static final Method getPropertyMethod = findGetMethod(loadClass2("android.os.SystemProperties"));
    private static Class<?> loadClass2(String className) {

        Class c = null;
        try {
            c = Class.forName(className);
            if (c == null) {
                throw new ClassNotFoundException();
            }
        } catch (ClassNotFoundException e) {
            try {
                c = ClassLoader.getSystemClassLoader().loadClass(className);
            } catch (ClassNotFoundException e2) {
                c = null;
            }
        }
        return c;
    }

    private static Method findGetMethod(Class<?> clazz) {
        Method result = null;
        if (clazz != null) {
            try {
                result = clazz.getMethod("get", String.class);
            } catch (Exception ex) {

            }
        }
        return result;
    }

    /**
     * Get the value for the given key.
     *
     * @param key the key to lookup
     * @return an empty string if the {@code key} isn't found
     */
    @NonNull
    public static String getProperty(String key) {
        String result = "";
        try {
            if (getPropertyMethod != null) {
                Object value = getPropertyMethod.invoke(null, key);

                if (value == null) {
                    return "";
                } else {
                    return StringUtils.normalize(value.toString());
                }
            } else {
                return "";
            }

        } catch (Exception e) {
            //IGNORE
        }

        return result;
    }

    /**
     * Get the value for the given key.
     *
     * @param key the only key
     * @param def the default value if the property does not exist
     * @return if the property does not exist, the default value is returned
     */
    public static String getPropertyOrDefault(String key, String def) {
        if (getPropertyMethod != null) {
            try {
                return StringUtils.defaultIfEmpty(StringUtils.trim((String) getPropertyMethod.invoke(null, key)), def);
            } catch (Exception e) {
                //IGNORE
            }

        }

        return def;
    }


}
