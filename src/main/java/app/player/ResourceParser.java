/*
 * Parses a value of type T from a context, extras and loose params, throwing ResolveException on
 * failure.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;

import com.bilibili.lib.media.resolver.exception.ResolveException;

public interface ResourceParser<T> {


    T parse(Context context, Bundle extras, Object... params) throws ResolveException;
}
