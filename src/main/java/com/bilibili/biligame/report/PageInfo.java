/*
 * Holds a page's report version, URL template and page name, plus extra text and positional query
 * values that buildUrl merges into the template.
 */
package com.bilibili.biligame.report;

public class PageInfo {
    private String version;
    private String url;
    private String pageName;
    private String extra = "";
    private String[] queryParams;

    public PageInfo(String version, String url, String pageName) {
        this.version = version;
        this.url = url;
        this.pageName = pageName;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Appends query value i to segment i of the URL split on "&": "…/tag?id=&name=" with
     * {"5","rpg"} gives "…/tag?id=5&name=rpg". With no values the template is returned unchanged;
     * a count mismatch yields "".
     */
    public String buildUrl() {
        if (queryParams == null) {
            return url;
        }

        String[] urlParams = url.split("&");
        int paramNum = queryParams.length;
        StringBuilder builder = new StringBuilder();
        if (urlParams != null && urlParams.length != 0 && urlParams.length == paramNum) {
            for (int i = 0; i < paramNum; i++) {
                urlParams[i] = urlParams[i] + queryParams[i] + "&";
                builder.append(urlParams[i]);
            }
            builder.delete(builder.length() - 1, builder.length());
        }
        return builder.toString();
    }

    public String getPageName() {
        return pageName;
    }

    public void setQueryParams(String[] queryParams) {
        this.queryParams = queryParams;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
