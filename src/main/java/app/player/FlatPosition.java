package app.player;

/** Where a flat adapter position falls: type 2 a group row, type 1 a child row of the group. */
public class FlatPosition {
    public static final int CHILD = 1;
    public static final int GROUP = 2;

    public int type;
    public int groupIndex;
    public int childIndex = -1;
}
