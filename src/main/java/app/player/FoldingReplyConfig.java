package app.player;

/**
 * The online switch of folded replies (key "comment_folding_reply", on unless the config says
 * otherwise): while it is off, a folded comment can't be deleted.
 */
public final class FoldingReplyConfig {

    public static boolean isFoldingReplyEnabled() {
        return RemoteConfig.getInstance().getBoolean("comment_folding_reply", true);
    }
}
