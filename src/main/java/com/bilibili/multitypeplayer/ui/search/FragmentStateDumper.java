/*
 * Reads private lifecycle flags of a support FragmentActivity and its FragmentManager by
 * reflection and formats them into a text report. The manager fields are resolved once in a static
 * block. The activity fields are resolved lazily by initFields on each dumpState until they are
 * found. A field that cannot be found stays null, and readField then prints false for it instead
 * of failing, so a report is produced for any non-null activity. isStateSaved reuses the cached
 * manager field and has a public fallback.
 */
package com.bilibili.multitypeplayer.ui.search;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import app.player.StringBuilderWriter2;

import com.bilibili.commons.ClassLoaderUtils;

import java.io.PrintWriter;
import java.lang.reflect.Field;

/**
 * Dump FragmentActivity state
 */

public final class FragmentStateDumper {
    /* package */ static Field stateSavedField;
    /* package */ static Field curStateField;
    /* package */ static Field createdField;
    /* package */ static Field resumedField;
    /* package */ static Field stoppedField;
    /* package */ static Field reallyStoppedField;

    static {
        stateSavedField = null;
        curStateField = null;
        try {
            // If FragmentManagerImpl cannot be loaded, both manager fields stay null and
            // isStateSaved falls back to isDestroyed.
            Class fmc = ClassLoaderUtils.loadClass("android.support.v4.app.FragmentManagerImpl");
            stateSavedField = findField(fmc, "mStateSaved");
            curStateField = findField(fmc, "mCurState");
        } catch (ClassNotFoundException e) {
        }
    }

    static {
        createdField = null;
        resumedField = null;
        stoppedField = null;
        reallyStoppedField = null;
    }

    /**
     * Reads mStateSaved directly; when that field is missing or the read throws, the result is
     * manager.isDestroyed() instead.
     */
    public static boolean isStateSaved(FragmentManager manager) {
        if (stateSavedField != null) {
            try {
                return stateSavedField.getBoolean(manager);
            } catch (Exception e) {
            }
        }

        return manager.isDestroyed();
    }

    /**
     * Each lookup runs only while its field is still null, so a field that was not found is looked
     * up again on every dump.
     */
    private static void initFields() {
        if (createdField == null) {
            createdField = findField(FragmentActivity.class, "mCreated");
        }

        if (resumedField == null) {
            resumedField = findField(FragmentActivity.class, "mResumed");
        }

        if (stoppedField == null) {
            stoppedField = findField(FragmentActivity.class, "mStopped");
        }

        if (reallyStoppedField == null) {
            reallyStoppedField = findField(FragmentActivity.class, "mReallyStopped");
        }

    }

    /**
     * getDeclaredField sees only fields declared by cls itself, not inherited ones; a missing name
     * yields null, while other reflection errors such as SecurityException propagate.
     */
    private static Field findField(Class cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    /**
     * A null field makes field.get throw, and that exception is caught here too, so unresolved
     * fields print as false, the same as a real false value.
     */
    private static Object readField(Object target, Field field) {
        try {
            return field.get(target);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * For an activity class x.Main, the report starts "FragmentActivity x.Main@<identity hash in
     * hex> State:" and continues with a line of the four activity flags, then the same kind of
     * header and flags for its FragmentManager; the last line has no trailing newline.
     */
    public static String dumpState(FragmentActivity activity) {
        if (activity == null) {
            return "NULL ACTIVITY!";
        } else {
            initFields();

            StringBuilderWriter2 buf = new StringBuilderWriter2();
            PrintWriter pw = new PrintWriter(buf);
            pw.print("FragmentActivity ");
            pw.print(activity.getComponentName().getClassName());
            pw.print("@");
            pw.print(Integer.toHexString(System.identityHashCode(activity)));
            pw.println(" State:");
            pw.print("  mCreated=");
            pw.print(readField(activity, createdField));
            pw.print("  mResumed=");
            pw.print(readField(activity, resumedField));
            pw.print("  mStopped=");
            pw.print(readField(activity, stoppedField));
            pw.print("  mReallyStopped=");
            pw.println(readField(activity, reallyStoppedField));
            FragmentManager fm = activity.getSupportFragmentManager();
            pw.print("FragmentManger@");
            pw.print(Integer.toHexString(System.identityHashCode(fm)));
            pw.println(" State:");
            pw.print(" mCurState=");
            pw.print(readField(fm, curStateField));
            pw.print("  mStateSaved=");
            pw.print(readField(fm, stateSavedField));
            pw.print("  mDestroyed=");
            pw.print(fm.isDestroyed());
            // Closing pw flushes everything written so far into buf before its text is read.
            pw.close();
            return buf.toString();
        }
    }
}
