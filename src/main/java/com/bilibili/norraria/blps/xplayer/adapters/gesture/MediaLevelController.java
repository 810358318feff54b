/*
 * Base class for drag-driven level controls such as brightness and volume. Each position update
 * records the latest position and finds the direction of movement. When the direction changes, it
 * moves the start anchor to the turning point and calls onLevelChanged so subclasses can rebase.
 * getDelta measures the drag from that anchor. The activity is held weakly, so accessors may
 * return null once it is gone.
 */
package com.bilibili.norraria.blps.xplayer.adapters.gesture;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

public class MediaLevelController {

	/**
	 * Starts as None, so the first updatePosition call always counts as a direction change.
	 */
	private MoveDirection direction = MoveDirection.None;

	private float startPosition;

	private float lastPosition;

	@Nullable
	private WeakReference<Activity> activityRef;

	public MediaLevelController(Activity activity) {

		activityRef = new WeakReference<>(activity);
	}

	public void reset() {
		lastPosition = startPosition = 0.0F;
	}

	public boolean updatePosition(float pos) {
		float oldPos = lastPosition;
		lastPosition = pos;
		// Equal positions count as Down.
		MoveDirection dir = pos > oldPos ? MoveDirection.Up : MoveDirection.Down;
		if (dir != direction) {
			direction = dir;
			switch (direction) {
				case Up:
					// The anchor is the lower of the two positions, which is the point where the
					// drag turned upward.
					startPosition = Math.min(oldPos, pos);
					break;
				case Down:
					startPosition = Math.max(oldPos, pos);
					break;
				default:
					break;
			}
			// Subclasses use this hook to reread their baseline before the next delta is applied.
			onLevelChanged(direction, startPosition);
		}
		return true;
	}

	public final void setStartPosition(float pos) {

		startPosition = pos;
	}

	@Nullable
	protected final Activity getActivity() {

		return activityRef == null ? null : activityRef.get();
	}

	@Nullable
	protected final Context getContext() {
		return getActivity();
	}

	protected void onLevelChanged(MoveDirection dir, float pos) {

	}

	protected final float getDelta(float pos) {

		return pos - startPosition;
	}

	public enum MoveDirection
	{
		None,
		Up,
		Down,
	}
}
