/*
 * Marker interface shared by SuggestRequest and its Builder, adding nothing to
 * MessageLiteOrBuilder.
 */
package app.player;

import com.google.protobuf.MessageLiteOrBuilder;

public interface SuggestRequestOrBuilder extends MessageLiteOrBuilder {
}
