/*
 * Abstract transition contract: register a listener with values, report target ids, and run a
 * transition between start and end values, returning a long.
 */
package app.player;

import android.view.ViewGroup;

public abstract class ViewTransitionBase {

    public abstract void addListener(TransitionValues transitionValues);

    public abstract String[] getTargetIds();

    public abstract long runTransition(ViewGroup parentView,
            Transition2 handler, TransitionValues startValues, TransitionValues endValues);
}
