/*
 * Builds JavaScript that calls window.themeDidChange, if defined, with themeStyle inserted
 * unquoted.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web;

public class ThemeScripts {
    public static String themeScript(String themeStyle) {
        return "if(window.themeDidChange) {window.themeDidChange({ themeType : " + themeStyle + "})};";
    }
}
