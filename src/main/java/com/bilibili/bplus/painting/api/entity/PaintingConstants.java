/*
 * Holds shared static values: an app name chosen once at class load from the live-channel check,
 * mode, flag and type values, action codes, error codes and length bounds. Each menu item pairs
 * one of the action codes with its display label, so a menu handler can look up the action from
 * the Integer it gets back.
 */
package com.bilibili.bplus.painting.api.entity;

import app.player.AppEnvironment;
import app.player.Pair2;

public class PaintingConstants {

    /**
     * Evaluated once when the class loads, so a later change in the channel check does not change
     * this value.
     */
    public static final String appName = AppEnvironment.isLiveChannel() ? "bili" : "bilibili link";
    public static int modeDefault = 0;
    public static int modeEnabled = 1;
    public static int invalidValue = -1;
    public static int invalidCode = -2;
    public static int actionFavorite = 0xff01;
    public static int actionCancelFavorite = 0xff02;
    public static int actionDelete = 0xff03;
    public static int actionReport = 0xff04;

    /**
     * The Integer in each pair is the action code declared above, not a separate id, so the two
     * must stay in step.
     */
    public static Pair2<Integer, String> favoriteMenuItem = new Pair2<>(actionFavorite, "收藏");
    public static Pair2<Integer, String> cancelFavoriteMenuItem = new Pair2<>(actionCancelFavorite, "取消收藏");
    public static Pair2<Integer, String> deleteMenuItem = new Pair2<>(actionDelete, "删除");
    public static Pair2<Integer, String> reportMenuItem = new Pair2<>(actionReport, "举报");
    public static int errorCodeA = 110011;
    public static int errorCodeB = 110012;
    public static int errorCodeC = 110014;
    public static int errorCodeD = 110015;
    public static int maxLength = 84;
    public static int minLength = 54;
    public static int typeNone = 0;
    public static int typeOne = 1;
    public static int typeInvalid = -1;
    public static int flagOn = 1;
    public static int flagOff = 0;
}
