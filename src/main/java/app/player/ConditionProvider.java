package app.player;

import android.support.annotation.NonNull;

/**
 * This provider provides a condition class.
 *
 * @see Condition2#isSatisfied()
 */
public interface ConditionProvider extends PageConfig {

    /**
     * Returns a class rather than an instance, and never null.
     */
    @NonNull
    Class<? extends Condition2> getConditionClass();
}
