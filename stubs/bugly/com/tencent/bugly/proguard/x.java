package com.tencent.bugly.proguard;

/** Stand-in for the Bugly SDK's internal log switch (field b: verbose SDK logging). */
public final class x {
    public static boolean b;
}
