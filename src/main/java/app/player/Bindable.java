/*
 * Lets an adapter push one data item into a holder.
 */
package app.player;

public interface Bindable<E> {
    void bind(E data);
}
