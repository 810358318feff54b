package app.player;

/*
* holder for a int
* */
public class ConstIntHolder {

    /**
     * Final, so unlike IntHolder the value is fixed at construction.
     */
    public final int value;

    public ConstIntHolder(int value) {
        this.value = value;
    }
}
