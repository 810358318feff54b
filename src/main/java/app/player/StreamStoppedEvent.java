package app.player;

/**
 * Posted on the event bus when the streaming engine reports a failure (StreamingService), before
 * the failed streamer is torn down: the stream has stopped.
 */
public class StreamStoppedEvent {
}
