/*
 * Mutable wrapper around one int, read and written through value.
 */
package com.bilibili.biligame.ui.attention;

public class IndexHolder {
    public int value;

    public IndexHolder(int value) {
        this.value = value;
    }
}
