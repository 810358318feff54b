/*
 * Holder for a label's url, title, tag strings and priority.
 */
package app.player;

public class LabelData {

    public String url;
    public CharSequence title;
    public String[] tags;
    public int priority;

}
