/*
 * Shared values for the upper screens: URL parts and the thumbnail edge in pixels, computed from
 * 70 dp once when the class initializes.
 */
package app.player;

public class UpperConstants {

    public static String httpsPrefix = "https://";
    public static String voteResultUrl = "t.upper.example/vote/h5/index/#/result";
    public static int thumbSize = VideoUtils.dpToPx(70);

}
