/*
 * Stand-in for the MSA device-identifier SDK (com.bun.miitmdid), which no registry serves: the
 * InitSdk result code that means the ids come later through the listener.
 */
package com.bun.miitmdid.core;

public class ErrorCode {
    public static final int INIT_ERROR_RESULT_DELAY = 1008614;
}
