package app.player;

import static org.junit.Assert.assertEquals;

import com.bilibili.httpdns.bean.DomainInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** The HTTP DNS resolver: a lookup run in the background (prefetch, refreshAsync) fills the cache that later reads answer from. */
@RunWith(RobolectricTestRunner.class)
public class DnsResolverTest {
    @Test
    public void aBackgroundLookupIsCached() {
        DnsResolver resolver = new DnsResolver();
        // the lookup that refreshAsync starts, which the DNS server answers with one address
        DnsLookupTask task = new DnsLookupTask(resolver, "app.example") {
            @Override
            public List<String> fetchIpList() {
                return Collections.singletonList("127.0.0.1");
            }
        };
        resolver.getTasks().put("app.example", task);
        task.doInBackground();

        DomainInfo cached = resolver.refreshAsync("app.example");
        assertEquals("127.0.0.1", cached == null ? null : cached.ip);
    }
}
