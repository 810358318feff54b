/*
 * Declares an empty public class that has no fields or methods.
 */
package com.bilibili.bplus.im.share;

public class ShareConstants {
}
