/*
 * Looks up strings and boolean flags by integer id.
 */
package app.player;

public interface KeyLookup {

  public String getString(final int id);

  public boolean isFlagSet(final int id);
}
