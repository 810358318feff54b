/*
 * Holds the integer ids that binding classes compare against when accepting a variable or handling
 * an observable's property change.
 */
package app.player;

public class BindingIds {
    public static final int PROPERTY_DEFAULT;
    public static final int PROPERTY_FLAG;
    public static final int PROPERTY_TEXT;
    public static final int PROPERTY_DATA;

    static {
        PROPERTY_DEFAULT = 0;
        PROPERTY_FLAG = 2;
        PROPERTY_TEXT = 3;
        PROPERTY_DATA = 5;
    }
}
