/*
 * Keyframe animation that steps between values instead of blending them: each frame yields its
 * keyframe's start value, whatever the progress.
 */
package app.player;

import java.util.List;

public class ObjectKeyframeAnimator extends KeyframeAnimation {
    public ObjectKeyframeAnimator(List keyframes) {
        super(keyframes);
    }

    @Override
    Object interpolate(KeyFrame keyFrame, float percent) {
        return getKeyframeValue(keyFrame, percent);
    }

    // 不做插值，直接取关键帧的起始值
    ParsedItem getKeyframeValue(KeyFrame<ParsedItem> keyFrame, float percent) {
        return keyFrame.startValue;
    }
}
