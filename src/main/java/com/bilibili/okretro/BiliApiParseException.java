package com.bilibili.okretro;

/** A response body that could not be read as the type that the call asked for. */
public class BiliApiParseException extends Exception {
    public BiliApiParseException(String message) {
        super(message);
    }

    public BiliApiParseException(Throwable cause) {
        super(cause);
    }
}
