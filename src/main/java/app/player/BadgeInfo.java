package app.player;

/**
 * What a badge on a tab or menu shows: nothing (type 0), a dot (type 1), a number (type 2) or a
 * picture from a url (type 3).
 */
public final class BadgeInfo {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_MOLE = 1;
    public static final int TYPE_NUMBER = 2;
    public static final int TYPE_IMAGE = 3;

    /** Numbers above it show as the limit text. */
    public static final int MAX_NUMBER = 99;

    public static final BadgeInfo EMPTY = new BadgeInfo(TYPE_NONE, 0, null);

    public final int type;
    public final int number;
    /** The same as {@link #number}. */
    public final int count;
    public final int maxNumber = MAX_NUMBER;
    public final String url;

    private BadgeInfo(int type, int number, String url) {
        this.type = type;
        this.number = number;
        this.count = number;
        this.url = url;
    }

    /** No badge. */
    public static BadgeInfo create() {
        return EMPTY;
    }

    /** A number badge. */
    public static BadgeInfo create(int number) {
        return new BadgeInfo(TYPE_NUMBER, number, null);
    }

    public static BadgeInfo create(int number, int type) {
        return new BadgeInfo(type, number, null);
    }

    public static BadgeInfo ofNumber(int number) {
        return create(number);
    }

    public static BadgeInfo ofCount(int count) {
        return create(count);
    }

    public static BadgeInfo empty() {
        return EMPTY;
    }

    /** A dot. */
    public static BadgeInfo visible() {
        return new BadgeInfo(TYPE_MOLE, 0, null);
    }

    public static BadgeInfo hidden() {
        return EMPTY;
    }

    @Override
    public String toString() {
        return "BadgeInfo{type=" + type + ", number=" + number + ", url=" + url + '}';
    }
}
