/*
 * Turns a parameter map into the string that Request uses as a query string or POST body.
 */
package app.player;

import java.util.Map;

public interface ParamEncoder {

    String encode(Map<String, String> params);

}
