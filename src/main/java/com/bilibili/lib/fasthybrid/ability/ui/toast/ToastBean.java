package com.bilibili.lib.fasthybrid.ability.ui.toast;

import android.support.annotation.Keep;

import java.util.Arrays;
import java.util.List;

/**
 * A toast that an app asks for (showToast): its title, its icon (success, loading or none) or an
 * image of the app's package, how long it shows (ms) and whether it blocks touches under it.
 */
@Keep
public class ToastBean {
    private static final String SUCCESS = "success";
    private static final String LOADING = "loading";
    private static final String NONE = "none";

    public String title = "";
    public String icon = SUCCESS;
    public String image;
    public long duration = 1500;
    public boolean mask;

    public static String successImage() {
        return SUCCESS;
    }

    public static String loadingImage() {
        return LOADING;
    }

    public static String noneImage() {
        return NONE;
    }

    public static List<String> supportedIcons() {
        return Arrays.asList(SUCCESS, LOADING, NONE);
    }
}
