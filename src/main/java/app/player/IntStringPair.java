/*
 * Mutable pair of an int code and a string text.
 */
package app.player;

/*
* 可以修改的 int-string 对
* */
public class IntStringPair {

    public int    code;
    public String text;

    public IntStringPair(int code, String text) {
        this.code = code;
        this.text = text;
    }
}
