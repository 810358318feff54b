package app.player;

/**
 * The file name endings (lowercase, with the dot) by which the pickers tell pictures and videos
 * from other files.
 */
public class MediaSuffixes {
    public static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};

    public static final String[] VIDEO_SUFFIXES = {".mp4", ".3gp", ".mov", ".mkv", ".flv", ".avi", ".m4v", ".webm"};

    /** What the file picker lists: videos. */
    public static final String[] SUFFIXES = VIDEO_SUFFIXES;
}
