/*
 * Stand-in for the danmaku engine's stuffer of styled (spanned) text; nothing is drawn here.
 */
package master.flame.danmaku.danmaku.model.android;

public class SpannedTextStuffer extends CacheStuffer {
}
