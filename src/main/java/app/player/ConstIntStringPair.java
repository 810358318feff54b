/*
 * Immutable pair of an int code and a string text.
 */
package app.player;

/*
* 不可修改的 int-string 对
* */
public class ConstIntStringPair {

    public final int    code;
    public final String text;

    public ConstIntStringPair(int code, String text) {
        this.code = code;
        this.text = text;
    }
}
