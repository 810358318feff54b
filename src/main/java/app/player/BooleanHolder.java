/*
 * Wraps a single boolean value, set once through the constructor.
 */
package app.player;

public class BooleanHolder {

    private boolean flag;

    public BooleanHolder(boolean flag) {
        this.flag = flag;
    }

}
