/*
 * Checked exception thrown by DefaultLrcBuilder.parseLrc when text does not parse as timed lyrics.
 */
package com.bilibili.music.app.ui.view.lyrics;

public class NotLrcException extends Exception {

    public NotLrcException(String message) {
        super(message);
    }
}
