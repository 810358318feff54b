/*
 * Holds the Intent extra key strings comicid and epid.
 */
package app.player;

public class ExtraKeys {

    public static String COMIC_ID = "comicid";

    public static String EP_ID = "epid";
}
