/*
 * Wraps a Mapper so it runs only while an optional Boolean condition passes, returning null when
 * the condition fails or no mapper is set.
 */
package app.player;

public class GuardedMapper<P, R> {
    private Mapper<P, R> mapper;
    private ResultCallable<Boolean> condition;

    public GuardedMapper(Mapper<P, R> mapper) {
        this.mapper = mapper;
    }

    public R apply(P p) {
        if (mapper != null) {
            if (checkCondition()) {
                return mapper.map(p);
            }
        }

        return null;
    }

    /** The same as apply, under the names the other callers use. */
    public R map(P p) {
        return apply(p);
    }

    public R execute(P p) {
        return apply(p);
    }

    private boolean checkCondition() {
        // A missing condition counts as passed.
        return condition == null || condition.call();
    }
}
