package app.player;

/** What a toast held: its text, its length and the error that kept it from showing, if any. */
public class ToastContent {

    public String text;
    public int duration;
    public String exception;

    public ToastContent(String text, int duration) {
        this.text = text;
        this.duration = duration;
    }

    public boolean hasException() {
        return exception != null;
    }
}
