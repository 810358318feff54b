/*
 * Signals a response with no body or with null data.
 */
package com.mall.base.net;

public class NullResponseDataException extends Exception {
}
