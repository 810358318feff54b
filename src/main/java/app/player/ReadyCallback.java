package app.player;

/**
 * The follow button's callback on an end page (FollowHelper's callback) that also tells whether
 * its action is already done, so that the page shows no follow button at all.
 */
public abstract class ReadyCallback extends FollowHelper.RelationActionAdapter {

    /** True when there is nothing to follow (the video's author is the signed-in user). */
    public abstract boolean isReady();
}
