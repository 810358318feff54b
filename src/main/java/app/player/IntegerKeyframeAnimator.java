/*
 * Builds integer keyframe animations: each createDataSource call returns a new
 * IntegerKeyedDataSource over the inherited keyframes list.
 */
package app.player;

import java.util.List;

public class IntegerKeyframeAnimator extends BaseDataSourceFactory<Integer, Integer> {

    public IntegerKeyframeAnimator(List<KeyFrame<Integer>> keyFrames) {
        super(keyFrames);
    }

    @Override
    public BaseKeyframeAnimation<Integer, Integer> createDataSource() {
        return new IntegerKeyedDataSource(keyframes);
    }
}
