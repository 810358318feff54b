package com.bilibili.music.app.domain;

/**
 * Reads the music flags: a song's attribute bits (songAttr, the bits SongDetail names), a menu's
 * attribute bits (menuAttr), a menu's type (MenuListPage.Menu's numbering) and a song's limitation
 * code (0 means no limitation, as SearchResult says).
 */
public class AlbumFlagChecker {
    private static final int ATTR_FROM_VIDEO = 0b1;
    private static final int ATTR_MISSEVAN = 0b10;
    private static final int ATTR_FIRST_RELEASE = 0b100;
    private static final int ATTR_PAID = 0b1000;
    private static final int ATTR_PGC = 0b10000;
    private static final int ATTR_NO_SINGLE_BUY = 0b100000;

    private static final int MENU_TYPE_ALBUM = 5;

    private static final int LIMIT_OFF = 2;

    public static boolean isFromVideo(int songAttr) {
        return (songAttr & ATTR_FROM_VIDEO) != 0;
    }

    public static boolean isMissevanFm(int songAttr) {
        return (songAttr & ATTR_MISSEVAN) != 0;
    }

    public static boolean isFirstRelease(int songAttr) {
        return (songAttr & ATTR_FIRST_RELEASE) != 0;
    }

    public static boolean isPgc(int songAttr) {
        return (songAttr & ATTR_PGC) != 0;
    }

    /** Album (PGC) songs carry the album's title, not an AU number. */
    public static boolean checkAlbumFlag(int songAttr) {
        return isPgc(songAttr);
    }

    public static boolean checkAlbumMode(int songAttr) {
        return isPgc(songAttr);
    }

    public static boolean hidesActivityTag(int songAttr) {
        return isPgc(songAttr);
    }

    public static boolean hidesRecommend(int songAttr) {
        return isPgc(songAttr);
    }

    public static boolean isSingleBuyDisabled(int songAttr) {
        return (songAttr & ATTR_NO_SINGLE_BUY) != 0;
    }

    /** A paid song (songAttr) or a paid album (menuAttr): the same bit in both. */
    public static boolean isPaid(int attr) {
        return (attr & ATTR_PAID) != 0;
    }

    public static boolean isPayAlbum(int menuAttr) {
        return isPaid(menuAttr);
    }

    public static boolean isAlbum(int menuType) {
        return menuType == MENU_TYPE_ALBUM;
    }

    public static boolean isAlbumType(int menuType) {
        return isAlbum(menuType);
    }

    /**
     * Paid songs, and the songs of the old download list (which PathHelper is handed as 8), are
     * saved under their id; other songs under their author and title.
     */
    public static boolean useIdFileName(int songAttr) {
        return isPaid(songAttr);
    }

    public static boolean isLimited(int limitation) {
        return limitation != 0;
    }

    public static boolean checkLimitation(int limitation) {
        return isLimited(limitation);
    }

    public static boolean isRestricted(int limitation) {
        return isLimited(limitation);
    }

    public static boolean isUnplayable(int limitation) {
        return isLimited(limitation);
    }

    public static boolean isOff(int limitation) {
        return limitation == LIMIT_OFF;
    }
}
