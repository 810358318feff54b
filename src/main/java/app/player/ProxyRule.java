/*
 * Holds one proxy rule: a host that URLs are rewritten to, a regex deciding which hosts qualify, a
 * type and a version string. parseRule reads these from JSON and rejects the rule when the version
 * is not the MD5 of regex, host and type joined together. setRegex compiles the pattern straight
 * away, so a rule only ever carries a pattern that compiled, and matchesUrl tests whole strings
 * against it.
 */
package app.player;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.fd_service.FDException;
import com.bilibili.fd_service.FreeDataConfigs;

import java.util.regex.Pattern;

public final class ProxyRule {

    private String regex;
    private int type;
    private String host;
    private String version;

    private Pattern urlPattern; //规则所生成的正则表达式

    /**
     * A rule is usable only when its regex compiled and its host is non-empty.
     */
    public synchronized boolean isAvailable() {
        return urlPattern != null && !TextUtils.isEmpty(host);
    }

    public synchronized boolean matchesUrl(String url) throws Exception {
        if (urlPattern == null) {
            throw new FDException(3028,
                    "resource pattern is null!");
        }
        return urlPattern.matcher(url).matches();
    }

    static ProxyRule parseRule(@NonNull JSONObject jsonObj) throws Exception {
        ProxyRule rule = new ProxyRule();
        // The key read is "regrex"; JSON that only has "regex" leaves this null, and setRegex then
        // fails with 3016.
        String regex = jsonObj.getString("regrex");
        String host = jsonObj.getString("host");
        // getIntValue gives 0 when the key is absent, and that 0 goes into the signature.
        int type = jsonObj.getIntValue("type");
        String ver = jsonObj.getString("ver");

        rule.setHost(host);
        rule.setRegex(regex);
        rule.setType(type);
        rule.setVersion(ver);


        // The signature hashes regex, host and the decimal type joined; for example regex "a",
        // host "b" and type 1 hash "ab1". The comparison ignores case, and an empty md5 result
        // skips the check.
        String sign = HashUtils.md5(regex + host + type);
        if (!TextUtils.isEmpty(sign) && !sign.equalsIgnoreCase(ver)) {
            FreeDataConfigs.getLogger().debug("FreeData-BiliProxyRule", "parse rules = (%s)", jsonObj.toString());
            FreeDataConfigs.getLogger().debug("FreeData-BiliProxyRule", "parse rules ver = %s, sign value = %s", ver, sign);

            throw new FDException(3018, "md5 value not equals");
        }

        return rule;
    }

    /**
     * Pattern and regex are assigned together only after compile succeeds, so a bad regex leaves
     * the previous values in place.
     */
    synchronized void setRegex(String regex) throws Exception {
        try {
            Pattern pattern = Pattern.compile(regex);
            this.urlPattern = pattern;
            this.regex = regex;
        } catch (Exception e) {
            throw new FDException(3016, e.getMessage());
        }
    }

    void setType(int type) {
        this.type = type;
    }

    int getType() {
        return type;
    }

    synchronized void setHost(@NonNull String host) {
        this.host = host;
    }

    public synchronized String getHost() {
        return host;
    }

    synchronized String getRegex() {
        return regex;
    }

    synchronized void setVersion(String version) {
        this.version = version;
    }

    synchronized String getVersion() {
        return version;
    }
}
