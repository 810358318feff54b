package app.player;

import java.util.List;

/** A keyframe animation whose keyframes hold the values it gives (no conversion between them). */
public abstract class KeyframeAnimation<T> extends BaseKeyframeAnimation<T, T> {

    KeyframeAnimation(List<? extends KeyFrame<T>> keyframes) {
        super(keyframes);
    }
}
