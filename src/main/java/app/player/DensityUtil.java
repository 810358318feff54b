package app.player;

/**
 * The dp conversions of {@link DensityUtils2}, under the name these callers use.
 */
public final class DensityUtil extends DensityUtils2 {
    private DensityUtil() {
    }
}
