/*
 * Encodes params by passing the map to the native library's signQuery and returning the result's
 * string form.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.nativelibrary.LibBili;

import java.util.Map;

public class QueryStringEncoder implements ParamEncoder {

    @Override
    public String encode(@NonNull Map<String, String> params) {
        return LibBili.signQuery(params).toString();
    }
}
