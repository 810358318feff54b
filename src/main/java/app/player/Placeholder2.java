/*
 * Deprecated base class with no members and a shared anonymous EMPTY instance.
 */
package app.player;

@Deprecated
public abstract class Placeholder2 {
    public static final Placeholder2 EMPTY = new Placeholder2() {

    };
}
