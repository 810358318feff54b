/*
 * Holds an Android Context for the ad library; instances are made only through Builder, and
 * calling build without setContext yields a holder whose getContext returns null.
 */
package app.player;

import android.content.Context;
import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AdContext {

    private Context context;

    private AdContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Collects the context before construction; each build call makes a new AdContext holding
     * whatever context was last set.
     */
    public static final class Builder {

        private Context context;

        public AdContext build() {
            return new AdContext(context);
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }
    }
}
