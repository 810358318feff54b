/*
 * Single-method mapping from a parameter P to a result R, as GuardedMapper uses it.
 */
package app.player;

public interface Mapper<P, R> {
    R map(P param);
}
