/*
 * Empty base type for the JSON bodies that chat messages parse.
 */
package app.player;

public abstract class MessageBody {
}
