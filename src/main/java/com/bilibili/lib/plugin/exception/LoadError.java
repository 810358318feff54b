/*
 * Plugin error for load failures. ApkUtils throws it with ERROR_LOAD_CLASSLOADER.
 */
package com.bilibili.lib.plugin.exception;

public class LoadError extends PluginError {
    public LoadError(String message, int code) {
        super(message, code);
    }

    public LoadError(Throwable cause, int code) {
        super(cause, code);
    }
}
