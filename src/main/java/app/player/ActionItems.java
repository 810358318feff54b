package app.player;

public class ActionItems {

    public static int none = 0;
    public static int one = 1;
    public static int minusOne = -1;
    public static int minusTwo = -2;

    /**
     * Action ids start at 0xff01, clear of the small values above.
     */
    public static int favorite = 0xff01;
    public static int unfavorite = 0xff02;
    public static int delete = 0xff03;
    public static int report = 0xff04;

    /**
     * Each label pairs an action id with its displayed text.
     */
    public static IdLabelPair<Integer, String> favoriteLabel = new IdLabelPair<>(favorite, "收藏");
    public static IdLabelPair<Integer, String> unfavoriteLabel = new IdLabelPair<>(unfavorite,
            "取消收藏");
    public static IdLabelPair<Integer, String> deleteLabel = new IdLabelPair<>(delete, "删除");
    public static IdLabelPair<Integer, String> reportLabel = new IdLabelPair<>(report, "举报");
}
