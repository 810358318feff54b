/*
 * Marker interface shared by SuggestItem and its Builder, adding nothing to MessageLiteOrBuilder.
 */
package app.player;

import com.google.protobuf.MessageLiteOrBuilder;

public interface SuggestItemOrBuilder extends MessageLiteOrBuilder {
}
