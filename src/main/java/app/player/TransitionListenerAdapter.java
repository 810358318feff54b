/*
 * Gives empty bodies for all four Transition2.TransitionListener callbacks, so subclasses such as
 * TransitionManager's end listener override only the ones they need.
 */
package app.player;

import android.support.annotation.NonNull;

public class TransitionListenerAdapter implements Transition2.TransitionListener {
    @Override
    public void onTransitionStart(@NonNull Transition2 transition) {

    }

    @Override
    public void onTransitionEnd(@NonNull Transition2 transition) {

    }

    @Override
    public void onTransitionCancel(@NonNull Transition2 transition) {

    }

    @Override
    public void onTransitionPause(@NonNull Transition2 transition) {

    }
}
