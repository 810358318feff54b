/*
 * Runs delayed transitions on view groups. beginDelayedTransitionWith marks the root as pending,
 * pauses its running transitions and captures start values. On the root's next pre-draw the
 * listener captures end values, registers the transition as running and plays it. Running
 * transitions live in a per-thread, weakly held map keyed by root, and sceneRoots marks roots
 * whose start is pending. Callers change the layout between the begin call and the next frame, and
 * endTransitions or a detach cancels a pending start.
 */
package app.player;

import android.support.v4.util.ArrayMap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TransitionManager {

    /**
     * Template that is cloned whenever a caller passes no transition; it is never played itself.
     */
    private static Transition2 defaultTransition = new PipelineConfig();
    /**
     * The weak reference lets the map be collected once no transition's end listener holds it;
     * getRunningTransitions then creates a fresh one.
     */
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition2>>>> runningTransitions = new ThreadLocal<>();

    /**
     * Roots with a begun but not yet played transition; a root appears at most once because begin
     * checks contains first.
     */
    static ArrayList<ViewGroup> sceneRoots = new ArrayList<ViewGroup>();

    /**
     * Always returns a map for the current thread, creating and storing an empty one when none
     * exists or the old one was collected.
     */
    static ArrayMap<ViewGroup, ArrayList<Transition2>> getRunningTransitions() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition2>>> runningTransitions = TransitionManager.runningTransitions.get();
        if (runningTransitions != null) {
            ArrayMap<ViewGroup, ArrayList<Transition2>> transitions = runningTransitions.get();
            if (transitions != null) {
                return transitions;
            }
        }
        ArrayMap<ViewGroup, ArrayList<Transition2>> transitions =
                new ArrayMap<ViewGroup, ArrayList<Transition2>>();
        runningTransitions = new WeakReference<ArrayMap<ViewGroup, ArrayList<Transition2>>>(transitions);
        TransitionManager.runningTransitions.set(runningTransitions);
        return transitions;
    }

    /**
     * One listener serves both hooks, and whichever of pre-draw or detach fires first removes both
     * registrations, so it acts once.
     */
    private static void bindAttachListeners(ViewGroup sceneRoot, Transition2 transition) {

        if (transition != null && sceneRoot != null) {
            TransitionAttachListener listener = new TransitionAttachListener(transition, sceneRoot);
            sceneRoot.addOnAttachStateChangeListener(listener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
        }

    }

    /**
     * Pauses the transitions already running on root before start values are captured, and
     * onPreDraw or a detach resumes them. The true flag marks this pre-change capture, matching
     * the false in onPreDraw.
     */
    private static void startTransition(ViewGroup root, Transition2 t) {

        ArrayMap<ViewGroup, ArrayList<Transition2>> runningTransitions = getRunningTransitions();
        ArrayList<Transition2> proList = runningTransitions.get(root);
        if (proList != null && proList.size() > 0) {
            for (Transition2 p : proList) {
                p.pause(root);
            }
        }

        if (t != null) {
            t.captureValues(root, true);
        }

        // Runs the root's current TransitionScene if it has one; begin clears the current scene
        // right after.
        TransitionScene scene = TransitionScene.getCurrentScene(root);
        if (scene != null) {
            scene.runIfCurrent();
        }

    }

    public static void beginDelayedTransition(@NonNull ViewGroup sceneRoot) {
        beginDelayedTransitionWith(sceneRoot, null);
    }

    public static void beginDelayedTransitionWith(@NonNull ViewGroup sceneRoot, @Nullable Transition2 transition) {
        // A second begin on a root still pending before the next frame is ignored, together with
        // its transition.
        if (!sceneRoots.contains(sceneRoot)) {
            if (android.support.v4.view.u_2.E(sceneRoot)) {
                sceneRoots.add(sceneRoot);

                if (transition == null) transition = defaultTransition;
                // Cloning leaves defaultTransition and the caller's object untouched and gives
                // each root its own instance.
                transition = transition.clone();
                startTransition(sceneRoot, transition);
                TransitionScene.setCurrentScene(sceneRoot, null);

                bindAttachListeners(sceneRoot, transition);
            }
        }
    }

    public static void endTransitions(final ViewGroup sceneRoot) {
        // Removing the root first makes a pending onPreDraw skip starting its transition.
        sceneRoots.remove(sceneRoot);
        ArrayMap<ViewGroup, ArrayList<Transition2>> runningTransitions = getRunningTransitions();
        ArrayList<Transition2> transitions = runningTransitions.get(sceneRoot);
        if (transitions != null && !transitions.isEmpty()) {
            // Iterates over a copy because the end listener added in onPreDraw removes entries
            // from the live list; transitions are forced to end newest first.
            ArrayList<Transition2> copy = new ArrayList<Transition2>(transitions);
            for (int i = copy.size() - 1; i >= 0; i--) {
                Transition2 transition = copy.get(i);
                transition.forceToEnd(sceneRoot);
            }
        }
    }

    private static class TransitionAttachListener
            implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {

        Transition2 transition;
        ViewGroup sceneRoot;

        TransitionAttachListener(Transition2 transition, ViewGroup sceneRoot) {
            this.transition = transition;
            this.sceneRoot = sceneRoot;
        }

        private void removeListeners() {
            sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            sceneRoot.removeOnAttachStateChangeListener(this);
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // A detach cancels the pending start: the transitions paused in startTransition
            // resume, and the captured values are discarded.
            removeListeners();
            sceneRoots.remove(sceneRoot);
            ArrayList<Transition2> runningTransitions = getRunningTransitions().get(sceneRoot);
            if (runningTransitions != null && runningTransitions.size() > 0) {
                for (Transition2 t : runningTransitions) {
                    t.resume(sceneRoot);
                }
            }
            transition.clearValues(true);
        }

        @Override
        public boolean onPreDraw() {
            removeListeners();

            // don't start transitions if sceneRoot has been removed from the sceneRoots list
            if (!sceneRoots.remove(sceneRoot)) {
                // Returning true lets the frame draw even when nothing starts.
                return true;
            }

            final ArrayMap<ViewGroup, ArrayList<Transition2>> runningTransitions = getRunningTransitions();
            ArrayList<Transition2> transitions = runningTransitions.get(sceneRoot);
            ArrayList<Transition2> previousRunningTransitions = null;
            if (transitions == null) {
                transitions = new ArrayList<Transition2>();
                runningTransitions.put(sceneRoot, transitions);
            } else if (transitions.size() > 0) {
                // Snapshot of the transitions paused at begin, taken before the new one is added
                // so that only these are resumed.
                previousRunningTransitions = new ArrayList<Transition2>(transitions);
            }
            transitions.add(transition);
            // The adapter holds runningTransitions, which keeps the weakly held map reachable
            // until this transition ends.
            transition.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(@NonNull Transition2 transition) {
                    ArrayList<Transition2> currentTransitions =
                            runningTransitions.get(sceneRoot);
                    currentTransitions.remove(transition);
                }

            });
            // End values are captured while the older transitions are still paused, and those
            // resume only afterwards.
            transition.captureValues(sceneRoot, false);
            if (previousRunningTransitions != null) {
                for (Transition2 t : previousRunningTransitions) {
                    t.resume(sceneRoot);
                }
            }
            transition.playTransition(sceneRoot);
            return true;
        }

    }

}
