/*
 * Pairs an untyped payload with an integer kind code so one list can hold mixed items. Readers
 * switch on getType to decide how to cast getData. @Keep stops code shrinking from removing or
 * renaming the class.
 */
package com.bilibili.music.app.domain.mine;

import android.support.annotation.Keep;

@Keep
public class MineData {

    /**
     * Kind codes stored in type. Each one tells a reader which class to expect in data.
     */
    public static final int INFO = 0;
    public static final int MENU = 1;
    public static final int EMPTY = 2;
    public static final int SPACE = 3;
    public static final int MORE = 5;
    public static final int CREATE_MENU = 6;
    public static final int FAVOED_MENU = 7;
    public static final int VIP_CENTER = 8;
    public static final int PAID_SONG = 9;
    public static final int CACHED_SONG = 10;
    public static final int FAVOED_SONG = 11;
    public static final int FOLLOWED = 12;


    /**
     * The payload's class is fixed only by the type code. A reader casting it must check getType
     * first, or the cast can fail at runtime.
     */
    private Object data;
    private int type;

    public MineData(Object data, int type) {
        this.data = data;
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Wraps a single string so it can be stored as a payload.
     */
    public static class TextHolder {

        public String text;

        public TextHolder(String text) {
            this.text = text;
        }
    }

    /**
     * Bundles two ints and a name into one payload. The meaning of first and second is up to
     * whoever builds and reads the item.
     */
    public static class IndexedText {

        public int first, second;
        public String name;

        public IndexedText(int first, int second, String name) {
            this.first = first;
            this.second = second;
            this.name = name;
        }
    }
}
