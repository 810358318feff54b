/*
 * Stand-in for android.arch.lifecycle:common-java8 (no registry serves it): the observer whose
 * lifecycle callbacks do nothing unless overridden. Lifecycling (lifecycle common 1.0.3) adapts
 * every FullLifecycleObserver, so an owner's lifecycle events reach these methods.
 */
package android.arch.lifecycle;

public interface DefaultLifecycleObserver extends FullLifecycleObserver {
    @Override
    default void onCreate(LifecycleOwner owner) {
    }

    @Override
    default void onStart(LifecycleOwner owner) {
    }

    @Override
    default void onResume(LifecycleOwner owner) {
    }

    @Override
    default void onPause(LifecycleOwner owner) {
    }

    @Override
    default void onStop(LifecycleOwner owner) {
    }

    @Override
    default void onDestroy(LifecycleOwner owner) {
    }
}
