/*
 * Stand-in for the app maker's media engine (tv.danmaku.ijk, a native player that is not rebuilt
 * here): a source of media bytes read at a position.
 */
package tv.danmaku.ijk.media.player.misc;

public interface IMediaDataSource {
}
