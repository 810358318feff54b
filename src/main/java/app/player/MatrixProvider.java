package app.player;

/**
 * Factory interface for object creation
 */
@FunctionalInterface 
public interface MatrixProvider<T> {
  /**
   * Must return a new instance, since ListFilter adds results into it.
   */
  T create();
}
