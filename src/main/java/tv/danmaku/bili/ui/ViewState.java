/*
 * Mutable holder pairing an enabled flag with a text label; they start as false and null.
 */
package tv.danmaku.bili.ui;

public class ViewState {
    private boolean enabled;
    private String text;

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
