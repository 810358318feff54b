/*
 * Groups the checked exception types the download code can throw. Each nested class only carries a
 * message. InvalidHttpStatus also holds the status code it was given.
 */
package com.bilibili.adcommon.apkdownload.exception;

public class ADDownloadException {

    /**
     * All these types extend Exception, not RuntimeException, so any method that lets one escape
     * must declare it in its throws clause.
     */
    public static class ApkSizeMisMatch extends Exception {
        public ApkSizeMisMatch(String message) {
            super(message);
        }
    }

    public static class InvalidHttpStatus extends Exception {
        /**
         * statusCode is public and mutable and is set only by the constructor, so it holds
         * whatever code the thrower passed in.
         */
        public int statusCode;

        public InvalidHttpStatus(String message, int code) {
            super(message);
            statusCode = code;
        }
    }

    public static class InvalidContentType extends Exception {
        public InvalidContentType(String message) {
            super(message);
        }
    }

    public static class NoConnection extends Exception {
        public NoConnection(String message) {
            super(message);
        }
    }

    public static class NetworkDisConnection extends Exception {
        public NetworkDisConnection(String message) {
            super(message);
        }
    }

    public static class InvalidStorageSpace extends Exception {
        public InvalidStorageSpace(String message) {
            super(message);
        }
    }

    public static class InvalidStorage extends Exception {
        public InvalidStorage(String message) {
            super(message);
        }
    }

    public static class ServiceForbidden extends Exception {
        public ServiceForbidden(String message) {
            super(message);
        }
    }

    public static class OpenConnectionError extends Exception {
        public OpenConnectionError(String message) {
            super(message);
        }
    }

    public static class TooMuchRedirects extends Exception {
        public TooMuchRedirects(String message) {
            super(message);
        }
    }

    public static class RedirectURLError extends Exception {
        public RedirectURLError(String message) {
            super(message);
        }
    }
}
