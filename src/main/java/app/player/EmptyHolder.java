/*
 * Declares a public class with no fields, methods or behavior.
 */
package app.player;

public class EmptyHolder {

}
