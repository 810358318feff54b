/*
 * Defines download error codes. Five consecutive values start at the ErrorCodes module code, so a
 * base N gives N through N+4. The unknown code comes from the source module code instead.
 */
package app.player;

import com.bilibili.videodownloader.exceptions.ErrorCodes;

public class DownloadErrorCodes {
    public static final int errorNetwork = ErrorCodes.getModuleCode();
    public static final int errorTimeout = errorNetwork + 1;
    public static final int errorIo = errorTimeout + 1;
    public static final int errorParse = errorIo + 1;
    public static final int errorStorage = errorParse + 1;
    public static final int errorUnknown = ErrorCodes.getSourceModuleCode();
}
