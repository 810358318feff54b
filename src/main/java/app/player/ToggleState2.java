/*
 * Wraps one boolean given to the constructor, passed back through PlayerCallback2.onResult.
 */
package app.player;

public class ToggleState2 {
    private boolean value = false;

    public ToggleState2(boolean current){
        this.value = current;
    }

}
