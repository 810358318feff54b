/*
 * A trace parameter at index 0 that returns the string it was constructed with, unchanged.
 */
package app.player;

public class StringTraceParam extends TraceParam {
    private String value;

    public StringTraceParam(String value) {
        super(0);
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
