/*
 * Signals a successful HTTP reply whose body or data payload is null.
 */
package com.bilibili.lib.bilipay.domain.api;

public class NullResponseDataException extends Exception {
}
