/*
 * Integer width values kept as public static, non-final fields, so any code can read them and
 * could reassign them at run time; several names hold the same number.
 */
package app.player;

public class LayoutSizes {
    public static int WIDTH_100 = 100;
    public static int WIDTH_200 = 200;
    public static int WIDTH_300 = 300;
    public static int WIDTH_300_ALT = 300;
    public static int WIDTH_400 = 400;
    public static int WIDTH_400_ALT = 400;
    public static int WIDTH_400_ALT2 = 400;
    public static int WIDTH_400_ALT3 = 400;
    public static int WIDTH_1000 = 1000;
    public static int WIDTH_1100 = 1100;
    public static int WIDTH_1200 = 1200;
    public static int WIDTH_1300 = 1300;
}
