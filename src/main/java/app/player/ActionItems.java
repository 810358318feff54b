/*
 * Shared action codes, plus label pairs that link the favorite, unfavorite, delete and report
 * codes to their display text.
 */
package app.player;

public class ActionItems {

    public static int none = 0;
    public static int one = 1;
    public static int minusOne = -1;
    public static int minusTwo = -2;

    /**
     * The action codes run from 0xff01 to 0xff04, so they never equal the small values 0, 1, -1
     * and -2 above.
     */
    public static int favorite = 0xff01;
    public static int unfavorite = 0xff02;
    public static int delete = 0xff03;
    public static int report = 0xff04;

    public static Pair2<Integer, String> favoriteLabel = new Pair2<>(favorite, "收藏");
    public static Pair2<Integer, String> unfavoriteLabel = new Pair2<>(unfavorite,
            "取消收藏");
    public static Pair2<Integer, String> deleteLabel = new Pair2<>(delete, "删除");
    public static Pair2<Integer, String> reportLabel = new Pair2<>(report, "举报");
}
