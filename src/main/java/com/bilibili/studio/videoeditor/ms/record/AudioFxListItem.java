package com.bilibili.studio.videoeditor.ms.record;

/** A voice effect in the recorder's list: its engine id (fxID), its name and its rank. */
public class AudioFxListItem {
    public String fxID;
    public String nameCH;
    public int index;
    public boolean enable = true;
    public boolean selected;
}
