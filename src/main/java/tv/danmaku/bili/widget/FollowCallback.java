package tv.danmaku.bili.widget;

/** Hears how a follow from VerifyAvatarWithFollow ended; a cancelled one is not answered. */
public interface FollowCallback {
    boolean isCancelled();

    void onFollowSuccess();

    void onFollowError(Throwable e);
}
