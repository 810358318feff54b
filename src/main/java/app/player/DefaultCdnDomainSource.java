package app.player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The API hosts that a request to the main API host tries in turn when it can't connect
 * (ConnectFallbackInterceptor): the main host first, then the other API host that the start
 * pre-resolves.
 */
public class DefaultCdnDomainSource {
    static final String DEFAULT_DOMAINS = "app.service.example|api.service.example";

    public List<String> getDomains() {
        return new ArrayList<>(Arrays.asList(DEFAULT_DOMAINS.split("\\|")));
    }
}
