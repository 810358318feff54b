/*
 * Holds one process-wide ScaleStrategy that callers set and fetch through static methods.
 */
package app.player;

public class ProviderRegistry {

    private static ScaleStrategy strategy;

    public static void setStrategy(ScaleStrategy newStrategy) {
        strategy = newStrategy;
    }

    public static ScaleStrategy getStrategy() {
        // Falls back to an identity strategy when none was set
        if (strategy == null) {
            // The default is stored, so it stays until setStrategy replaces it. Its name and
            // description are null, so callers that read them must handle null.
            strategy = new ScaleStrategy() {
                @Override
                public int scaleValue(int value) {
                    return value;
                }
                @Override
                public int unscaleValue(int value) {
                    return value;
                }
                @Override
                public String getName() {
                    return null;
                }

                @Override
                public String getDescription() {
                    return null;
                }

            };
        }
        return strategy;
    }

    /**
     * Implementations convert a value one way with scaleValue and back with unscaleValue.
     */
    public interface ScaleStrategy {
        int scaleValue(int value);
        int unscaleValue(int value);
        String getName();
        String getDescription();

    }
}
