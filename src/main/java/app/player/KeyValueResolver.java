/*
 * Resolves a key and value into a result holding an integer code and a message.
 */
package app.player;

public interface KeyValueResolver {

    ResolveResult resolve(String key, Object value);

    class ResolveResult {
        public int code;
        public String message;

        public ResolveResult(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
