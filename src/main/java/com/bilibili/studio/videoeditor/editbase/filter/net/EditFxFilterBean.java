package com.bilibili.studio.videoeditor.editbase.filter.net;

import android.support.annotation.Keep;

/** The filters the server offers, as listed inside a category. */
@Keep
public class EditFxFilterBean {

    /** One filter: its id, name, cover, package to download, type and rank in its category. */
    @Keep
    public static class FxDataBean {
        public int id;
        public String name;
        public String cover;
        public String download_url;
        public int type;
        public int rank;
    }
}
