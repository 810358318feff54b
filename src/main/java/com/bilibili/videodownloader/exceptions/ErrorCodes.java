/*
 * Defines the downloader's error code values, reduces codes of different lengths to a common
 * leading prefix, and maps resolver failures onto the local codes.
 */
package com.bilibili.videodownloader.exceptions;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resolver.exception.ResolveMediaSourceException;

public class ErrorCodes {
    public static int DEFAULT_ERROR_CODE = 2001001;
    public static int RESOLVE_FAILED_CODE = ErrorCodes.DEFAULT_ERROR_CODE + 1;
    public static int INVALID_CODE = ErrorCodes.DEFAULT_ERROR_CODE + 2;

    /**
     * Divides long codes down to their leading digits: 20010001 / 10000 gives 2001, 2001002 / 1000
     * gives 2001, and 200101 / 100 gives 2001. Codes at or below 200100 are returned unchanged.
     */
    public static int normalizeCode(int code) {
        if (code > 20010000) {
            code /= 10000;
        } else if (code > 2001000) {
            code /= 1000;
        } else if (code > 200100) {
            code /= 100;
        }
        return code;
    }

    public static int getModuleCode() {
        return 20010001;
    }

    public static int getSourceModuleCode() {
        return 200101;
    }

    /**
     * Resolver code -8 must come with a ResolveInvalidCodeException, or the cast fails. Invalid
     * code 87001 maps to INVALID_CODE (2001003). Other -8 codes and -9 map to RESOLVE_FAILED_CODE
     * (2001002), and anything else maps to DEFAULT_ERROR_CODE (2001001).
     */
    public static int mapErrorCode(ResolveException e) {
        int ec = DEFAULT_ERROR_CODE;

        switch (e.getCode()) {
            case -8:
                if (((ResolveMediaSourceException.ResolveInvalidCodeException) e).getInvalidCode() == 87001) {
                    ec = INVALID_CODE;
                    break;
                }
                // any other invalid code counts as a resolve failure
            case -9:
                ec = RESOLVE_FAILED_CODE;
                break;
            default:
                break;
        }
        return ec;
    }
}
