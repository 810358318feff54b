/*
 * Stand-in for the app maker's media engine (tv.danmaku.ijk, a native player that is not rebuilt
 * here): one track (video, audio, text) of the open media.
 */
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
}
