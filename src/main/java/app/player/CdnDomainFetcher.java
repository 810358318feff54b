package app.player;

import android.text.TextUtils;

import com.bilibili.lib.blconfig.BLConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fallback API hosts that the config server sends ("net.fallback_domains", '|' between hosts,
 * the main host first), used while its "cdn_domain_source" switch is on; the built-in ones while
 * it has sent none.
 */
public class CdnDomainFetcher extends DefaultCdnDomainSource {

    @Override
    public List<String> getDomains() {
        String value = BLConfig.requireValueConfig().get("net.fallback_domains", null);
        if (TextUtils.isEmpty(value)) {
            return super.getDomains();
        }
        return new ArrayList<>(Arrays.asList(value.split("\\|")));
    }
}
