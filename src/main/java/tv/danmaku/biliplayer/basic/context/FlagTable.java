/*
 * Holds one package-visible static array of four int values.
 */
package tv.danmaku.biliplayer.basic.context;

public class FlagTable {
    static final int[] flags = {0, 4, 2, 1};
}
