package app.player;

/** What the upload picker's preview shows: 1 the picked videos, 2 the picked pictures. */
public final class CommonParams {

    private static int pickType;

    private CommonParams() {
    }

    public static void setPickType(int type) {
        pickType = type;
    }

    public static int getPickType() {
        return pickType;
    }
}
