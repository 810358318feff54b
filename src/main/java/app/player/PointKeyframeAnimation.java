/*
 * Animates an AspectRatio2 width and height pair across keyframes. The base animation chooses the
 * current keyframe and its progress, and getValue passes both here. A value callback, when set,
 * replaces the built-in linear blend.
 */
package app.player;

import java.util.List;

public class PointKeyframeAnimation extends KeyframeAnimation<AspectRatio2> {
	public PointKeyframeAnimation(List<KeyFrame<AspectRatio2>> keyframes) {
		super(keyframes);
	}

	@Override public AspectRatio2 getValue(KeyFrame<AspectRatio2> keyframe, float keyframeProgress) {
		return getPointValue(keyframe, keyframeProgress);
	}

	/**
	 * Interpolates linearly between the keyframe's start and end values, unless a value callback is set.
	 */
	public AspectRatio2 getPointValue(KeyFrame<AspectRatio2> keyframe, float keyframeProgress) {
		// Both ends must be set; otherwise an IllegalStateException is thrown.
		if (keyframe.startValue == null || keyframe.endValue == null) {
			throw new IllegalStateException("Missing values for keyframe.");
		}

		AspectRatio2 startPoint = keyframe.startValue;
		AspectRatio2 endPoint = keyframe.endValue;
		if (valueCallback != null) {
			// The callback receives the keyframe's frame range, both end values, the raw progress,
			// the linear progress and the interpolated progress, and its result is returned as it
			// is.
			return valueCallback.getValue(keyframe.startFrame, keyframe.endFrame.floatValue(), startPoint,
										  endPoint, keyframeProgress, getLinearCurrentKeyframeProgress(),
										  getInterpolatedCurrentKeyframeProgress());
		}
		// Width and height are blended separately; for example, a width going from 100 to 200 at
		// progress 0.25 gives 125.
		float x = MiscUtils.lerp(startPoint.getWidth(), endPoint.getWidth(), keyframeProgress);
		float y = MiscUtils.lerp(startPoint.getHeight(), endPoint.getHeight(), keyframeProgress);
		return new AspectRatio2(x, y);
	}
}
