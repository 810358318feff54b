/*
 * Gives ContextInitializer an empty initialize, so subclasses override it only when needed.
 */
package app.player;

import android.content.Context;

public abstract class BaseContextInitializer implements ContextInitializer {
    @Override
    public void initialize(Context context) {

    }
}
