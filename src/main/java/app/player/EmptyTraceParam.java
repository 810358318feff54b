/*
 * A trace parameter with fixed index 9 whose value is always empty.
 */
package app.player;

public class EmptyTraceParam extends TraceParam {
    public EmptyTraceParam() {
        super(9);
    }

    @Override
    public String getValue() {
        return "";
    }
}
