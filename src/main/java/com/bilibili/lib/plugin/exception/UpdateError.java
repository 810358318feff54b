package com.bilibili.lib.plugin.exception;

public class UpdateError extends PluginError {

    /**
     * @param code {@link #ERROR_UPD_CANCELED} or {@link #ERROR_UPD_DOWNLOAD} or {@link #ERROR_UPD_NO_TEMP} or
     *             {@link #ERROR_UPD_EXTRACT} or {@link #ERROR_UPD_CAPACITY} or {@link #ERROR_UPD_REQUEST}
     */
    public UpdateError(int code) {
        // Every instance built here has the same message, so only the code tells failures apart.
        super("Update error from mod.", code);
    }

    public UpdateError(Throwable cause, int code) {
        super(cause, code);
    }
}
