package app.player;

/**
 * apply returns null without mapping when the mapper is null or the condition returns false. A
 * missing condition always passes.
 */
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

    private boolean checkCondition() {
        return condition == null || condition.call();
    }
}
