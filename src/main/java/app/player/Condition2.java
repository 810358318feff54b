package app.player;

/**
 * Yes/no check; ConditionProvider hands out implementing classes, not instances.
 */
public interface Condition2 {
    /**
     * @return True if the condition satisfied. Otherwise, return false.
     */
    boolean isSatisfied();

}
