/*
 * Pairs a menu id with its name. The constructor does not set index, so it stays 0 unless
 * assigned.
 */
package com.bilibili.music.app.domain.menus;

public class MenuReference {

    public long id;
    public String name;
    public int index;

    public MenuReference(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
