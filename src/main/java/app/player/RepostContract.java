package app.player;

/**
 * The repost page's contract: the page (ShareRepostFragment, on the publish page's base) and its
 * presenter (FollowingRepostPresenter).
 */
public interface RepostContract {

    interface RepostView {
        android.app.Activity getActivity();

        void setCanPublish(boolean canPublish);

        void showProgress(int text);

        void dismissProgress();

        void showToast(String message);

        /** Before the repost is sent. */
        void onPreSend();

        /** The repost went out (its new dynamic's id), or was refused. */
        void onDynamicPublished(boolean success, long dynamicId);

        /** A share into a dynamic went out, or was refused with the message. */
        void onPublishFinished(boolean success, String message);

        void onPublishTopicSelected();

        void onMallItemClick();
    }
}
