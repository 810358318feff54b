/*
 * Adds an int type to PlaySet; the no-arg constructor sets it to 1.
 */
package com.bilibili.playset.api;

public class PlaySetType extends PlaySet {

    public int type;

    public PlaySetType() {
        this(1);
    }

    public PlaySetType(int type) {
        this.type = type;
    }
}
