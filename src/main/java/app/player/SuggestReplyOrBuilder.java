/*
 * Marker interface shared by SuggestReply and its Builder, adding nothing to MessageLiteOrBuilder.
 */
package app.player;

import com.google.protobuf.MessageLiteOrBuilder;

public interface SuggestReplyOrBuilder extends MessageLiteOrBuilder {
}
