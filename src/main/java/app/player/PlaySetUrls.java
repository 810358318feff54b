package app.player;

/** Links to a play set's pages. */
public final class PlaySetUrls {

    private PlaySetUrls() {
    }

    /** A play set's detail page: the play list page of the music module for the set's id. */
    public static String detailUri(long playSetId) {
        return "bilibili://music/playlist/detail/" + playSetId;
    }
}
