/*
 * The three playback orders a playlist reports through getPlayMode.
 */
package com.bilibili.multitypeplayer.playlist

enum class PlayMode {
  LIST_LOOP, SINGLE_LOOP, RANDOM
}
