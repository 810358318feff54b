/*
 * Stand-in for the Walle channel library (com.meituan.android.walle), which no registry serves:
 * the apk has no APK Signing Block to keep a channel in.
 */
package com.meituan.android.walle;

public class SignatureNotFoundException extends Exception {
    public SignatureNotFoundException(String message) {
        super(message);
    }
}
