/*
 * Supplies a new IntegerKeyframeAnimation over the inherited keyframes on each createDataSource
 * call, from either constructor's setup.
 */
package app.player;

import java.util.List;

public class IntegerDataSourceFactory extends BaseDataSourceFactory<Integer, Integer> {

    public IntegerDataSourceFactory() {
        super(100);
    }

    public IntegerDataSourceFactory(List<KeyFrame<Integer>> k) {
        super(k);
    }

    @Override
    public BaseKeyframeAnimation<Integer, Integer> createDataSource() {
        return new IntegerKeyframeAnimation(keyframes);
    }
}
