/*
 * Holds a fixed ordering of four integers, visible within this package.
 */
package com.bilibili.norraria.blps.playerwrapper.context;

public class ScaleOrderTable {
    static final int[] ORDER = new int[]{
            0,
            4,
            2,
            1,
    };
}
