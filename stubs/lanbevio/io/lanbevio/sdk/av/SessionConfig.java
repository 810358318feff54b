/*
 * Stand-in for the streaming SDK's session configuration (io.lanbevio.sdk.av). The SDK itself (the
 * camera and screen encoders, GL renderers and the native RTMP transport) isn't served anywhere;
 * only what the project's files call is here. A session config carries nothing they read.
 */
package io.lanbevio.sdk.av;

public class SessionConfig {
}
