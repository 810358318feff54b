/*
 * Creates a ResourceParser for the given context and extras.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;

public interface ResourceParserFactory<T> {


    ResourceParser<T> createParser(Context context, Bundle extras);
}
