/*
 * A single shared event object, posted on the bus to signal that the user's sex changed.
 */
package tv.danmaku.bili.ui.personinfo;

final class SexChangeEvent {
    public final static SexChangeEvent INSTANCE = new SexChangeEvent();
}
