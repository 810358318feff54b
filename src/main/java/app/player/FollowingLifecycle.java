package app.player;

/**
 * A helper that follows its page's lifecycle (FollowingCacheCleaner).
 */
public interface FollowingLifecycle {

    void onStart();

    void onStop();

    void onDestroy();
}
