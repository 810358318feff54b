/*
 * Receives prepared, completion, seek-complete and stopped notifications, each carrying its
 * IMediaPlayer.
 */
package app.player

import tv.danmaku.ijk.media.player.IMediaPlayer

interface MediaPlayerCallback {
  fun onPrepared2(player: IMediaPlayer)
  fun onCompletion2(player: IMediaPlayer)
  fun onSeekComplete2(player: IMediaPlayer)
  fun onStopped(player: IMediaPlayer)
}
