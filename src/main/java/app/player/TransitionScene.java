/*
 * Runs a pending action only while this scene is the one recorded as current on its scene root.
 */
package app.player;

import android.view.View;
import android.view.ViewGroup;

public class TransitionScene {

    private Runnable pendingAction;
    private ViewGroup sceneRoot;

    public void runIfCurrent() {
        if (getCurrentScene(sceneRoot) == this && pendingAction != null) {
            pendingAction.run();
        }
    }

    static void setCurrentScene(View view, TransitionScene scene) {
        // The scene is kept as a view tag under transition_current_scene, so getCurrentScene
        // returns null for a view with no scene set.
        view.setTag(TransitionResources.Id.transition_current_scene, scene);
    }

    static TransitionScene getCurrentScene(View view) {
        return (TransitionScene) view.getTag(TransitionResources.Id.transition_current_scene);
    }
}
