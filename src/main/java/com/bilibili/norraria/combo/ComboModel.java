/*
 * Mutable data for one combo event. The controller reads it to place the event in a slot, and the
 * item view reads it for display.
 */
package com.bilibili.norraria.combo;

public class ComboModel {
    public long senderId;
    public long targetId;
    public long comboKey;
    public long bgStyle;
    public long showDuration; // 显示时长
    public int comboType;
    public int comboCount;
    public int critCount;

    public String giftName;
    public String giftKey;

    public String tagUrl;
    public String avatarUrl;
    public String giftIconUrl;
    public String actionText;
    public String userName;
    public String extraUrl;
    public String extraText;
    public int frameId;

    public boolean wideLayout;
    public boolean isPriority;
    /** The combo is of a gift this viewer sent. */
    public boolean isSelf;

    /**
     * Starts at -1; the controller treats a slot with priority -1 as free and ranks everything
     * else by this value.
     */
    public int priority = -1;
    public long timestamp;
    public long lastShowTime;// 上次显示的时间

    /**
     * Type 2; the controller drops ordinary models while every slot holds one of these.
     */
    public boolean isSuperCombo() {
        return comboType == 2;
    }
}
