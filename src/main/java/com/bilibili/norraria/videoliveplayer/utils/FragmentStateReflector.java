/*
 * Reads private state of the support FragmentManager and FragmentActivity by reflection, for a
 * state check and a text dump. The manager fields are looked up once when the class loads, and the
 * activity fields on each dumpState call until they are found. A failed lookup leaves its field
 * null. Reads then fall back: isStateSaved to isDestroyed, and the dump to printing false.
 */
package com.bilibili.norraria.videoliveplayer.utils;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.apache.commons.io.output.StringBuilderWriter;

import com.bilibili.commons.ClassLoaderUtils;

import java.io.PrintWriter;
import java.lang.reflect.Field;

public final class FragmentStateReflector {

    /**
     * Null means the lookup failed or, for the activity fields, has not run yet.
     */
    static Field mStateSavedField = null;
    static Field mCurStateField = null;
    static Field mCreatedField = null;
    static Field mResumedField = null;
    static Field mStoppedField = null;
    static Field mReallyStoppedField = null;

    static {
        try {
            // If the class cannot be loaded, both manager fields stay null and callers take their
            // fallback paths.
            Class<?> clazz = ClassLoaderUtils.loadClass("android.support.v4.app.FragmentManagerImpl");
            mStateSavedField = getDeclaredField(clazz, "mStateSaved");
            mCurStateField = getDeclaredField(clazz, "mCurState");
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * 使用反射判断FragmentManager mStateSaved 字段，如果失败 再直接使用isDestroyed方法
     */
    public static boolean isStateSaved(FragmentManager manager) {


        // A failed read, such as on a manager that is not a FragmentManagerImpl, falls through to
        // isDestroyed. That call reports destruction, not saved state.
        if (mStateSavedField != null) {
            try {
                return mStateSavedField.getBoolean(manager);
            } catch (Exception e) {

            }
        }

        return manager.isDestroyed();
    }

    /**
     * Retries only the lookups whose field is still null, so a missing field is searched for again
     * on every dump.
     */
    private static void initFields() {
        if (mCreatedField == null) {
            mCreatedField = getDeclaredField(FragmentActivity.class, "mCreated");
        }
        if (mResumedField == null) {
            mResumedField = getDeclaredField(FragmentActivity.class, "mResumed");
        }
        if (mStoppedField == null) {
            mStoppedField = getDeclaredField(FragmentActivity.class, "mStopped");
        }
        if (mReallyStoppedField == null) {
            mReallyStoppedField = getDeclaredField(FragmentActivity.class, "mReallyStopped");
        }
    }

    /**
     * Returns null when the class declares no such field. setAccessible lets the private field be
     * read.
     */
    private static Field getDeclaredField(Class<?> clazz, String fieldName) {
        Field field = null;
        try {
            field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
        } catch (NoSuchFieldException e) {

        }

        return field;
    }

    private static Object getFieldValue(Object target, Field field) {
        // Boolean false is the fallback, so a null field or a failed read prints the same as a
        // real false.
        Object value = false;
        try {
            value = field.get(target);
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * 使用反射解析activity的状态
     */
    public static String dumpState(FragmentActivity activity) {

        if (activity == null) {
            return "NULL ACTIVITY!";
        }
        initFields();
        StringBuilderWriter sbw = new StringBuilderWriter();
        PrintWriter writer = new PrintWriter(sbw);

        writer.print("FragmentActivity ");
        writer.print(activity.getComponentName().getClassName());
        writer.print("@");
        // The identity hash in hex tells apart instances of the same class.
        writer.print(Integer.toHexString(System.identityHashCode(activity)));
        writer.println(" State:");
        writer.print("  mCreated=");
        writer.print(getFieldValue(activity, FragmentStateReflector.mCreatedField));
        writer.print("  mResumed=");
        writer.print(getFieldValue(activity, FragmentStateReflector.mResumedField));
        writer.print("  mStopped=");
        writer.print(getFieldValue(activity, FragmentStateReflector.mStoppedField));
        writer.print("  mReallyStopped=");
        writer.println(getFieldValue(activity, FragmentStateReflector.mReallyStoppedField));

        FragmentManager mgr = activity.getSupportFragmentManager();

        writer.print("FragmentManger@");
        writer.print(Integer.toHexString(System.identityHashCode(mgr)));
        writer.println(" State:");
        writer.print(" mCurState=");
        writer.print(getFieldValue(mgr, FragmentStateReflector.mCurStateField));
        writer.print("  mStateSaved=");
        writer.print(getFieldValue(mgr, FragmentStateReflector.mStateSavedField));
        writer.print("  mDestroyed=");
        writer.print(mgr.isDestroyed());

        // Closing flushes the writer into the builder before its text is returned.
        writer.close();

        return sbw.toString();
    }


}
