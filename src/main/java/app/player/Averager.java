/*
 * Accumulates a running float sum and count, halving both just before the count overflows.
 */
package app.player;

public class Averager {

    private float sum;
    private int count;

    public void add(float scale) {
        sum += scale;
        count++;
        // 防止int溢出
        if (count == Integer.MAX_VALUE) {
            sum /= 2f;
            count /= 2;
        }
    }
}
