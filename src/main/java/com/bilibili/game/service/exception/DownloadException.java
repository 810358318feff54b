/*
 * Defines the download failures as checked exception types nested in one holder class. Each one
 * carries a description message, and InvalidHttpStatus also keeps the HTTP status code.
 */
package com.bilibili.game.service.exception;

/**
 * The outer class has no members of its own and acts only as a namespace, so the types are
 * referred to as DownloadException.ApkSizeMisMatch and so on.
 */
public class DownloadException {


    /**
     * Every nested type extends Exception directly rather than a shared base. A caller must
     * therefore catch each type by name or catch Exception as a whole.
     */
    public static class ApkSizeMisMatch extends Exception {

        public ApkSizeMisMatch(String desc) {
            super(desc);
        }
    }


    public static class TooMuchRedirects extends Exception {

        public TooMuchRedirects(String desc) {
            super(desc);
        }
    }

    public static class ServiceForbidden extends Exception {

        public ServiceForbidden(String desc) {
            super(desc);
        }
    }

    public static class InvalidStorage extends Exception {

        public InvalidStorage(String desc) {
            super(desc);
        }
    }

    public static class InvalidContentType extends Exception {

        public InvalidContentType(String desc) {
            super(desc);
        }
    }

    public static class InvalidHttpStatus extends Exception {
        /**
         * This field is public and not final, so it can be read or overwritten after construction.
         * The constructor stores the argument exactly as given, with no range check.
         */
        public int statusCode;

        public InvalidHttpStatus(String desc, int statusCode) {
            super(desc);
            this.statusCode = statusCode;
        }
    }

    public static class InvalidStorageSpace extends Exception {

        public InvalidStorageSpace(String desc) {
            super(desc);
        }
    }

    public static class NetworkDisConnection extends Exception {

        public NetworkDisConnection(String desc) {
            super(desc);
        }
    }

    public static class RedirectURLError extends Exception {

        public RedirectURLError(String desc) {
            super(desc);
        }
    }

    public static class OpenConnectionError extends Exception {

        public OpenConnectionError(String desc) {
            super(desc);
        }
    }

    public static class NoConnection extends Exception {

        public NoConnection(String desc) {
            super(desc);
        }
    }
}
