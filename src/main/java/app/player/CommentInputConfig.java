/*
 * Holds the two flags the input delegates read: emoticonPanelEnabled selects panel type 2 over 1,
 * and syncFollowing is passed on to the input bar or dialog.
 */
package app.player;

public class CommentInputConfig {
    public boolean emoticonPanelEnabled;
    public boolean syncFollowing;

    public CommentInputConfig() {
    }

    public CommentInputConfig(boolean topicEnable, boolean syncFollowingEnable) {
        this.emoticonPanelEnabled = topicEnable;
        this.syncFollowing = syncFollowingEnable;
    }
}
