/*
 * Carries the randomized delay that LiveSystemCommandHandler derives from a ROOM_LIMIT command.
 */
package app.player

data class LiveSysLimitSktEvent(val delayTime: Long) : BaseSocketEvent()
