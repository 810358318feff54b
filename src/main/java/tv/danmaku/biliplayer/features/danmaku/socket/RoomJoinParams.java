/*
 * Carries the room, source, video and user ids that DanmakuSocketClient puts into its enter-room
 * and heartbeat JSON.
 */
package tv.danmaku.biliplayer.features.danmaku.socket;

class RoomJoinParams
{
	public long roomId;
	public int source;
	public long avId;
	public long userId;

}
