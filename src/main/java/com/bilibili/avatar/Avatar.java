/*
 * Hands out one shared ApkChannel implementation per class and defines the coded checked error
 * that the ApkChannel methods declare. getChannel looks up a weakly held cached instance. If none
 * exists or the garbage collector has cleared it, getChannel builds a new one by reflection and
 * caches that.
 */
package com.bilibili.avatar;

import app.player.ErrorReporter2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Avatar {
    /**
     * Weak values let an unused instance be collected; the next getChannel call then creates a
     * fresh one.
     */
    private static final Map<Class<? extends ApkChannel>, WeakReference<ApkChannel>> instances = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static <T extends ApkChannel> T getChannel(Class<T> IApkChannel) {
        if (IApkChannel == null) {
            throw new NullPointerException("IApkChannel is null");
        }

        WeakReference<ApkChannel> chRef = instances.get(IApkChannel);
        ApkChannel iApkChannel;
        iApkChannel = chRef != null ? chRef.get() : null;
        if (iApkChannel == null) {
            iApkChannel = createChannel(IApkChannel);
            instances.put(IApkChannel, new WeakReference<>(iApkChannel));
        }
        return (T) iApkChannel;
    }


    private static ApkChannel createChannel(Class<? extends ApkChannel> clz) {
        ApkChannel obj;
        try {
            // Needs an accessible no-argument constructor; on failure the exception is reported
            // and rethrown unchecked.
            obj = clz.newInstance();
        } catch (Exception e) {
            ErrorReporter2.report(e);
            throw new RuntimeException(e);
        }
        return obj;
    }


    /**
     * Codes from the shown callers start with 1 in WalleApkChannel and 2 in ApkChannelFile, with
     * 1, 2 or 3 next for read, write or remove.
     */
    public static final class AvatarError extends Exception {
        private final int mCode;


        public AvatarError(int code) {
            mCode = code;
        }

        public AvatarError(String detailMessage, int code) {
            super(detailMessage);
            mCode = code;
        }

        public AvatarError(String detailMessage, Throwable throwable, int code) {
            super(detailMessage, throwable);
            mCode = code;
        }

        public AvatarError(Throwable throwable, int code) {
            super(throwable);
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }
    }

}
