/*
 * Describes one sticker's identity, display text and local storage. copy uses Object.clone, a
 * field-by-field copy; every field is a primitive or a String, so the copy shares nothing mutable.
 */
package com.bilibili.studio.videoeditor.ms.sticker;

public class StickerInfo implements Cloneable {
    public int id;
    public String saveDir;
    public int autoReplay = 0;
    public String effectType;
    public String localPath;
    public String name;
    public String tip;
    public int fav;
    public int subType;
    public String h5Desc;

    public StickerInfo() {
        saveDir = "";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    public StickerInfo copy() throws CloneNotSupportedException {
        return (StickerInfo) super.clone();
    }
}
