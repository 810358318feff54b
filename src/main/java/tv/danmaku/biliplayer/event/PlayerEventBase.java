package tv.danmaku.biliplayer.event;

/**
 * Empty base type; DemandPlayerEvent extends it without adding shared state.
 */
public class PlayerEventBase {
}
