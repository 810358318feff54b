/*
 * Rewrites or blocks request URLs for one carrier by testing a list of regex rules against a key
 * made of the upper-cased carrier tag, "@", the host and the path, with the query left out. The
 * rule list lives in one field that the constructor or setRules replaces, and a null list means no
 * rules have been loaded. shouldBreak only answers whether an enabled break rule matches.
 * replaceUrl applies the first matching rule of any action and returns an FdUrlResult.
 */
package com.bilibili.fd_service.telecom.filter;

import android.net.Uri;
import android.text.TextUtils;

import app.player.ErrorLogger2;

import com.bilibili.fd_service.FreeDataConfigs;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

public class FdUrlEngine {

    /**
     * Null until rules are loaded; hasRules checks only for null, so an empty list still counts as
     * having rules.
     */
    @Nullable
    private List<FdUrlRule.RuleBean> rules;

    public FdUrlEngine(@Nullable List<FdUrlRule.RuleBean> rules) {
        this.rules = rules;
    }

    public void setRules(@Nullable List<FdUrlRule.RuleBean> rules) {
        this.rules = rules;
    }

    public boolean hasRules() {
        return rules != null;
    }

    /**
     * 判断给定的url是否应该直接中断请求
     *
     * @return 中断则返回true
     */
    public boolean shouldBreak(String isp, String url) {
        if (rules != null) {
            Uri uri = Uri.parse(url);
            // PROXY@xxxxxx/xxxx/xxx
            String proxy = isp.toUpperCase() + "@" + uri.getHost() + uri.getPath();
            for (FdUrlRule.RuleBean rule : rules) {
                // Each pattern is compiled again on every call, and find() matches anywhere in the
                // key unless the pattern is anchored.
                Pattern pattern = Pattern.compile(rule.pattern);
                // Every rule is scanned, so a matching rule that is disabled or has another action
                // does not end the loop, and a later enabled break rule can still return true.
                if (pattern.matcher(proxy).find()) {
                    if (rule.enabled && "break".equals(rule.action)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 执行url替换
     *
     * @param isp 运营商标记
     * @param url 目标链接
     */
    public FdUrlResult replaceUrl(String isp, String url) {
        FdUrlResult result = new FdUrlResult();
        try {
            if (rules != null) {
                URL old = new URL(url);
                // PROXY@xxxxxx/xxxx/xxx
                String proxy = isp.toUpperCase() + "@" + old.getHost() + old.getPath();
                // Whether any rule matched
                boolean blocked = false;
                for (FdUrlRule.RuleBean rule : rules) {
                    Pattern pattern = Pattern.compile(rule.pattern);
                    // Only the first matching rule is applied, because the break after the switch
                    // leaves the loop whatever the action. An action outside the three cases
                    // leaves url null and replaced false.
                    if (pattern.matcher(proxy).find()) {
                        blocked = true;
                        switch (rule.action) {
                            case "replace":
                                StringBuffer path = new StringBuffer();
                                path.append(TextUtils.isEmpty(old.getPath()) ? "" : old.getPath())
                                        .append(TextUtils.isEmpty(old.getQuery()) ? "" : ("?" + old.getQuery()));
                                // In every case replaced copies the rule's enabled flag, so a
                                // disabled matching rule still yields the rewritten url, but with
                                // replaced false.
                                result.replaced = rule.enabled;
                                result.url = new URL(old.getProtocol(), rule.host,
                                        path.toString()).toString();
                                break;
                            case "proxy":
                                result.replaced = rule.enabled;
                                result.url = new URL(old.getProtocol(), rule.host,
                                        "/?url=" + Uri.encode(url)).toString();
                                break;
                            case "break":
                                result.replaced = rule.enabled;
                                // The url stays unchanged; here replaced marks an enabled break
                                // rather than a rewrite.
                                result.url = url;
                                break;
                        }
                        break;
                    }
                }
                if (!blocked) {
                    result.replaced = false;
                    result.url = url;
                }
            } else {
                // 暂无规则
                result.replaced = false;
                result.url = url;
            }
        } catch (MalformedURLException e) {
            // Fields not yet set keep their defaults, url null and replaced false, and that result
            // is still returned.
            ErrorLogger2.log(e);
        }

        if (FreeDataConfigs.isDebug()) {
            FreeDataConfigs.getLogger().debug("FdUrlEngine", "replace result " + result.toString());
        }
        return result;
    }
}
