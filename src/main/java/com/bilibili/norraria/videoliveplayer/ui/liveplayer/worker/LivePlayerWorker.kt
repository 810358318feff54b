package com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker

/**
 * The room player's lifecycle worker: keeps the play state over the page's pause, stop and
 * re-creation and resumes it (LivePlayerLifecycleWorker), for the players that play only in the
 * foreground (BackgroundPlayWorker adds the background play).
 */
class LivePlayerWorker : LivePlayerLifecycleWorker()
