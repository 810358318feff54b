/*
 * Parameter object passed to PlayerLoader.load; it declares no fields or methods.
 */
package app.player;

public class LoadParams {

}
