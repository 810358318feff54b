package app.player;

/**
 * What the comment share picture shows (VideoShareHelper fills it, ShareImageUtils draws it).
 */
public class ShareInfo2 {
    public String avatarUrl;
    public String userName;
    public CharSequence message;
    public CharSequence parentMessage;
    public String title;
    public String url;
    public String coverUrl;
    public String likes;
    public String plays;
}
