package app.player;

import java.util.Collections;
import java.util.Set;

/**
 * The device-id settings that the app hands to BiliIdManager: whether the fingerprint runs, and
 * which data sections the collector leaves out.
 */
public final class SkipConfig {

    private final boolean enabled;
    private final Set<String> skipOptions;

    private SkipConfig(Builder builder) {
        enabled = builder.enabled;
        skipOptions = builder.skipOptions;
    }

    public boolean isFingerprintEnabled() {
        return enabled;
    }

    public Set<String> getSkipOptions() {
        return skipOptions;
    }

    public static final class Builder {
        private boolean enabled;
        private Set<String> skipOptions = Collections.emptySet();

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setSkipOptions(Set<String> skipOptions) {
            this.skipOptions = skipOptions;
            return this;
        }

        public SkipConfig build() {
            return new SkipConfig(this);
        }
    }
}
