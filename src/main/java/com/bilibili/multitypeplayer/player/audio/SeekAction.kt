/*
 * Pairs an action type with a seek time and decides, through acceptsState, whether that action may
 * run in a given player state.
 */
package com.bilibili.multitypeplayer.player.audio

class SeekAction(val actionType: Int, val seekTime: Long) {

    /**
     * 根据当前状态判断该操作是否可以执行
     *
     * @param currentState
     * @return 当且仅当可以执行该操作的时候，返回true，否则false
     */
    fun acceptsState(currentState: Int): Boolean {
        // Type 0 runs in the playing, completed, stopped, idle or error state; 1 in playing or
        // paused; 2 in playing, completed or paused; 3 always; any other type never. Example: type
        // 1 with pausedState (3) gives true, and with completedState (4) it falls through to
        // false.
        when (actionType) {
            0 -> when (currentState) {
                PlayerControl.PlayerStates.playingState, PlayerControl.PlayerStates.completedState, PlayerControl.PlayerStates.stoppedState, PlayerControl.PlayerStates.idleState, PlayerControl.PlayerStates.errorState -> return true
            }
            1 -> when (currentState) {
                PlayerControl.PlayerStates.playingState, PlayerControl.PlayerStates.pausedState -> return true
            }
            2 -> when (currentState) {
                PlayerControl.PlayerStates.playingState, PlayerControl.PlayerStates.completedState, PlayerControl.PlayerStates.pausedState -> return true
            }
            3 -> return true
            else -> {
            }
        }
        return false
    }

    companion object {
    }
}
