/*
 * Lets a preference ask BLPreferenceCategory not to add it.
 */
package tv.danmaku.bili.widget.preference;

public interface Hideable {

    boolean shouldHide();
}
