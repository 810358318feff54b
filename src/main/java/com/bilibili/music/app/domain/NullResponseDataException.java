/*
 * Failure type MusicApiCallback reports for a null body or null data.
 */
package com.bilibili.music.app.domain;

public class NullResponseDataException extends Exception {
}
