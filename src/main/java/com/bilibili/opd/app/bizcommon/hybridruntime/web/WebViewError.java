package com.bilibili.opd.app.bizcommon.hybridruntime.web;

/**
 * An error that a web page ran into, as the pages' error reports carry it: its kind, its code and
 * its description.
 */
public class WebViewError {

    /** The kinds of web page error, each under the name that the reports give it. */
    public enum Type {
        WEB_ERROR_RESOURCE("resource_error"),
        WEB_ERROR_SSL("ssl_error"),
        WEB_ERROR_CONSOLE("console_error");

        private final String name;

        Type(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private final Type type;
    private final String code;
    private final String description;

    public WebViewError(Type type, String code, String description) {
        this.type = type;
        this.code = code;
        this.description = description;
    }

    public Type getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
