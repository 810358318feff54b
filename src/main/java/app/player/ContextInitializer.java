/*
 * Single hook that receives a Context to perform setup.
 */
package app.player;

import android.content.Context;

public interface ContextInitializer {
    void initialize(Context context);
}
