package com.meicam.sdk;

import android.os.Looper;
import android.util.Log;

/** Stand-in (see NvsObject): the SDK's check that its calls are made on the main thread; a call from another thread is logged. */
public class NvsUtils {
    public static void checkFunctionInMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.w("Meicam", "SDK called off the main thread", new Throwable());
        }
    }
}
