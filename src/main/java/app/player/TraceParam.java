/*
 * Base for trace values: a public index plus a value computed on each getValue call.
 */
package app.player;

public abstract class TraceParam {
    public int index;

    public TraceParam(int i) {
        this.index = i;
    }

    public abstract String getValue();
}
